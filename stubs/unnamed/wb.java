// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** A liquid block: no collision box. */
public class wb extends uu {
    wb(int id, int color) {
        super(id, false, color);
    }
}
