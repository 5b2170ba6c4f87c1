// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Ray hit: a kind, b c d block, e face 0..5 (down, up, north, south, west, east), f point. */
public class vf {
    public final jg a = jg.a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final bt f;

    public vf(int x, int y, int z, int face, bt point) {
        b = x;
        c = y;
        d = z;
        e = face;
        f = point;
    }
}
