// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Connection to the server: prints each line it sends. */
public class nb {
    public void b(pe packet) {
        send(packet.a);
    }

    public void send(String line) {
        System.out.println("sent: " + line);
    }
}
