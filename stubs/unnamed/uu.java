// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Block kinds by id; e gives the collision box or null. */
public class uu {
    public static final uu[] m = new uu[256];

    static {
        new uu(1, true, 0xFF7F7F7F);
        new uu(2, true, 0xFF5F9F3F);
        new uu(3, true, 0xFF79553A);
        new uu(49, true, 0xFF1F1A2E);
        new uu(50, false, 0xFFFFD800);
        new uu(99, true, 0xFFB0A080);
        new uu(100, true, 0xFF8A6D3B);
        new uu(101, true, 0xFFC2B280);
        new wb(8, 0xFF2F4FBF);
    }

    public final int id;
    public final int color;
    private final boolean solid;

    uu(int id, boolean solid, int color) {
        this.id = id;
        this.solid = solid;
        this.color = color;
        m[id] = this;
    }

    public double[] e(fd world, int x, int y, int z) {
        return solid ? new double[] {x, y, z, x + 1, y + 1, z + 1} : null;
    }
}
