// The transport keeps no credentials in these files, so clearing them has nothing to act on.
package unnamed;

public final class VeilTransport {
    private VeilTransport() {
    }

    public static void clearCredentials() {
    }
}
