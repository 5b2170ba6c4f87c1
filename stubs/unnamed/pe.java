// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Chat packet. */
public class pe {
    public final String a;

    public pe(String message) {
        a = message;
    }
}
