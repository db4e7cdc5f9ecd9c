/*
 * Pairs a named, unit-tagged float value with its group and id; toString prints "name = value
 * unit", with the value passed through Geometry.round.
 */
package unnamed;

class Stat {
    
    public final String name;
    public final String unit;
    public final int id;
    public float value;
    private final Group group;
    
    public Stat(Group group, String name, String unit, int id, float value) {
        this.group=group;
        this.name=name;
        this.unit=unit;
        this.id=id;
        this.value=value;
    }
    
    public String toString() {
        return this.name+" = "+(Geometry.round(this.value))+" "+this.unit;
    }

}
