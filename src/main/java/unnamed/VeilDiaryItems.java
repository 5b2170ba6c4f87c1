// Draws an item icon scaled from the renderer's 16 px to size px.
package unnamed;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

public final class VeilDiaryItems {
    private VeilDiaryItems() {
    }

    public static void draw(Minecraft client, sj font, bb items, int id, int meta, int x, int y, int size) {
        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(x, y, 0);
            GL11.glScalef(size / 16F, size / 16F, 1);
            items.a(font, id, meta, 0, 0);
        } finally {
            GL11.glPopMatrix();
        }
    }
}
