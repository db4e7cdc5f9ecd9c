package unnamed;

public class Geometry {

    /**
     * Rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2.
     */
    public static int round(float value) {
        // Floor is used rather than a cast, which cuts toward zero. For example, -2.7 gives
        // floor(-2.2) = -3, where (int) -2.2 would give -2.
        return (int) Math.floor(value + 0.5f);
    }
}
