// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** A small block map; B is true on a server world. */
public class fd {
    public final boolean B;
    /**
     * All blocks sit in one hash map keyed by coordinates packed 20 bits each, with no chunks,
     * metadata or height limit as in the game world.
     */
    private final java.util.Map<Long, Integer> blocks = new java.util.HashMap<Long, Integer>();

    public fd(boolean server) {
        B = server;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0xFFFFF) << 40 | ((long) y & 0xFFFFF) << 20 | (long) z & 0xFFFFF;
    }

    public int a(int x, int y, int z) {
        Integer id = blocks.get(key(x, y, z));
        return id == null ? 0 : id;
    }

    public void set(int x, int y, int z, int id) {
        if (id == 0) blocks.remove(key(x, y, z));
        else blocks.put(key(x, y, z), id);
    }

    public java.util.Set<Long> keys() {
        return blocks.keySet();
    }

    public static int[] unpack(long key) {
        return new int[] {(int) (key << 4 >> 44), (int) (key << 24 >> 44), (int) (key << 44 >> 44)};
    }

    /** Walks the blocks the segment crosses and returns the first one that has a kind. */
    public vf a(bt from, bt to, boolean liquids, boolean support) {
        int x = (int) Math.floor(from.a), y = (int) Math.floor(from.b), z = (int) Math.floor(from.c);
        double dx = to.a - from.a, dy = to.b - from.b, dz = to.c - from.c;
        int stepX = dx > 0 ? 1 : -1, stepY = dy > 0 ? 1 : -1, stepZ = dz > 0 ? 1 : -1;
        double tx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), ty = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy),
                tz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double nx = dx == 0 ? Double.MAX_VALUE : ((dx > 0 ? x + 1 - from.a : from.a - x) * tx);
        double ny = dy == 0 ? Double.MAX_VALUE : ((dy > 0 ? y + 1 - from.b : from.b - y) * ty);
        double nz = dz == 0 ? Double.MAX_VALUE : ((dz > 0 ? z + 1 - from.c : from.c - z) * tz);
        int face = -1;
        double t = 0;
        while (t <= 1) {
            int id = a(x, y, z);
            if (id != 0 && uu.m[id] != null && (liquids || !(uu.m[id] instanceof wb)))
                return new vf(x, y, z, face, from.c(dx * t, dy * t, dz * t));
            if (nx <= ny && nx <= nz) {
                t = nx;
                nx += tx;
                x += stepX;
                face = stepX > 0 ? 4 : 5;
            } else if (ny <= nz) {
                t = ny;
                ny += ty;
                y += stepY;
                face = stepY > 0 ? 0 : 1;
            } else {
                t = nz;
                nz += tz;
                z += stepZ;
                face = stepZ > 0 ? 2 : 3;
            }
        }
        return null;
    }
}
