// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Textures: b binds a class-path image to a GL texture and gives its id. */
public class hs {
    private final java.util.Map<String, Integer> ids = new java.util.HashMap<String, Integer>();

    public int b(String path) {
        Integer id = ids.get(path);
        if (id != null) return id;
        // Images come only from the class path here, while the game's texture manager reads them
        // through the selected texture pack.
        try (java.io.InputStream in = hs.class.getResourceAsStream(path)) {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(in);
            int w = image.getWidth(), h = image.getHeight();
            java.nio.ByteBuffer pixels = org.lwjgl.BufferUtils.createByteBuffer(w * h * 4);
            for (int row = 0; row < h; row++)
                for (int col = 0; col < w; col++) {
                    int argb = image.getRGB(col, row);
                    pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
                }
            pixels.flip();
            id = org.lwjgl.opengl.GL11.glGenTextures();
            org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, id);
            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
            org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
            org.lwjgl.opengl.GL11.glTexImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_RGBA, w, h, 0,
                    org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, pixels);
        } catch (java.io.IOException | NullPointerException exception) {
            throw new IllegalStateException("Texture: " + path, exception);
        }
        ids.put(path, id);
        return id;
    }
}
