// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Key binding: b is the LWJGL key code. */
public class ki {
    public final String a;
    public int b;

    public ki(String name, int key) {
        a = name;
        b = key;
    }
}
