// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** A point or vector. */
public class bt {
    public final double a;
    public final double b;
    public final double c;

    private bt(double x, double y, double z) {
        a = x;
        b = y;
        c = z;
    }

    public static bt b(double x, double y, double z) {
        return new bt(x, y, z);
    }

    public bt c(double dx, double dy, double dz) {
        return new bt(a + dx, b + dy, c + dz);
    }

    public double c(bt other) {
        double x = other.a - a, y = other.b - b, z = other.c - c;
        return x * x + y * y + z * z;
    }
}
