// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Player inventory: c selected hotbar slot. */
public class ix {
    public int c;
    public final iz[] slots = new iz[36];

    public iz b() {
        return slots[c];
    }

    public void a(int slot, iz item) {
        slots[slot] = item;
    }
}
