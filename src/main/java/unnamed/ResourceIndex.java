package unnamed;

public class ResourceIndex {

	public int indices[];
	public String names[];
	private final ResourceSource parent;
	
	public ResourceIndex(ResourceSource r) {
		this.parent=r;
	}

}
