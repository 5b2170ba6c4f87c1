// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Item renderer: a stack as a 16 px square coloured by its id. */
public class bb {
    public void a(sj font, int id, int meta, int x, int y) {
        int color = id < 256 && uu.m[id] != null ? uu.m[id].color : 0xFF000000 | id * 0x9E3779 + meta * 0x3F;
        ub.fill(x, y, x + 16, y + 16, 0xFF000000);
        ub.fill(x + 1, y + 1, x + 15, y + 15, color);
    }
}
