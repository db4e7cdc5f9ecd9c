/*
 * Flattens the children of a ResourceSource into parallel name and id arrays, where each child's
 * prefixed name and id is followed by the entries that child.lookup returns for the prefix plus
 * one space.
 */
package unnamed;

public class ResourceIndex {

	public int ids[];
	public String names[];
	private final ResourceSource parent;
	
	public ResourceIndex(ResourceSource node, String prefix) {
		this.parent=node;
		names=new String[0];
		ids=new int[0];
		for (int i=0;i<node.children.size();i++) {
			ResourceSource child=node.get(i);
			ResourceIndex sub=child.lookup(prefix+" ");
			names=ArrayUtils.concat(ArrayUtils.concat(names, new String[] {prefix+child.name}), sub.names);
			ids=ArrayUtils.concat(ArrayUtils.concat(ids, new int[] {child.id}), sub.ids);
		}
	}

}
