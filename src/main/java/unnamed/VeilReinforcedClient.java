// Item 543 reinforces a solid block: there must be a block with a collision box at the spot.
package unnamed;

public final class VeilReinforcedClient {
    private VeilReinforcedClient() {
    }

    public static boolean canApply(fd world, int x, int y, int z) {
        int id = world.a(x, y, z);
        return id > 0 && id < uu.m.length && uu.m[id] != null && uu.m[id].e(world, x, y, z) != null;
    }
}
