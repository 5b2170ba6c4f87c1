// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Gui base: a fills a rectangle with an ARGB colour. */
public class ub {
    public void a(int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, color);
    }

    public static void fill(float x1, float y1, float x2, float y2, int color) {
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_TEXTURE_2D);
        org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_BLEND);
        org.lwjgl.opengl.GL11.glBlendFunc(org.lwjgl.opengl.GL11.GL_SRC_ALPHA, org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA);
        org.lwjgl.opengl.GL11.glColor4f((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F,
                (color >>> 24) / 255F);
        org.lwjgl.opengl.GL11.glBegin(org.lwjgl.opengl.GL11.GL_QUADS);
        org.lwjgl.opengl.GL11.glVertex2f(x1, y1);
        org.lwjgl.opengl.GL11.glVertex2f(x1, y2);
        org.lwjgl.opengl.GL11.glVertex2f(x2, y2);
        org.lwjgl.opengl.GL11.glVertex2f(x2, y1);
        org.lwjgl.opengl.GL11.glEnd();
        org.lwjgl.opengl.GL11.glColor4f(1, 1, 1, 1);
    }
}
