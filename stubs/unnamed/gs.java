// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Options: D hides the GUI. */
public class gs {
    public boolean D;
}
