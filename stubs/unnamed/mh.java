// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

public class mh {
    public final String a;
    public final Throwable b;

    public mh(String message, Throwable cause) {
        a = message;
        b = cause;
    }
}
