// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Sound: prints what it plays. */
public class sr {
    public void a(String name, float volume, float pitch) {
        System.out.println("sound: " + name);
    }
}
