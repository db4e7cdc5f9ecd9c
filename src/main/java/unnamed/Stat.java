package unnamed;

class Stat {
    
    public final String name;
    public final String unit;
    public final int index;
    public float value;
    private final Group group;
    
    public Stat(Group g, String name, String unit, int index, float value) {
        this.group=g;
        this.name=name;
        this.unit=unit;
        this.index=index;
        this.value=value;
    }
    
    public String toString() {
        return this.name+" = "+(Geometry.round(this.value))+" "+this.unit;
    }

}
