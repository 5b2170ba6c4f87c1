// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Item stack: c id, a count, i() damage. */
public class iz {
    public final int c;
    public int a;
    private final int damage;

    public iz(int id, int count, int damage) {
        c = id;
        a = count;
        this.damage = damage;
    }

    public int i() {
        return damage;
    }
}
