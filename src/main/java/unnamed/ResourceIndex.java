package unnamed;

public class ResourceIndex {

	public int indices[];
	public String names[];
	private final ResourceSource parent;
	
	public ResourceIndex(ResourceSource r, String prefix) {
		this.parent=r;
		names=new String[0];
		indices=new int[0];
		for (int i=0;i<r.children.size();i++) {
			ResourceSource child=r.get(i);
			ResourceIndex sub=child.lookup(prefix+" ");
			names=ArrayUtils.concat(ArrayUtils.concat(names, new String[] {prefix+child.name}), sub.names);
			indices=ArrayUtils.concat(ArrayUtils.concat(indices, new int[] {child.id}), sub.indices);
		}
	}

}
