// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Session: player name and session id. */
public class gr {
    public final String a;
    public final String b;

    public gr(String name, String id) {
        a = name;
        b = id;
    }
}
