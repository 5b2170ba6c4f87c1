// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Crafting grid. */
public class mq {
    private final iz[] slots;

    public mq(iz... slots) {
        this.slots = slots;
    }

    public int a() {
        return slots.length;
    }

    public iz f_(int index) {
        return slots[index];
    }
}
