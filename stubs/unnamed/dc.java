// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Player: be dead, Y health, c inventory. */
public class dc extends ls {
    public boolean be;
    public int Y = 20;
    public final ix c = new ix();

    public bt e(float partial) {
        return bt.b(bl + (aM - bl) * partial, bm + (aN - bm) * partial, bn + (aO - bn) * partial);
    }
}
