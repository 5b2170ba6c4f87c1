// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Scaled resolution: the largest whole scale that keeps at least 320 by 240. */
public class qq {
    private final int width;
    private final int height;

    public qq(gs options, int width, int height) {
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        this.width = (width + scale - 1) / scale;
        this.height = (height + scale - 1) / scale;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
