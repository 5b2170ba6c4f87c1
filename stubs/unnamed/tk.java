// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Player on a server world, with its connection. */
public class tk extends dc {
    public final nb bN = new nb();
}
