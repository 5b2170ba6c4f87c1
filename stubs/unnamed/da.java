// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Screen: the loop draws it and hands it keys and clicks in scaled units; Escape closes it. */
public class da extends ub {
    protected net.minecraft.client.Minecraft mc;
    protected int width;
    protected int height;

    public void init(net.minecraft.client.Minecraft client, int width, int height) {
        mc = client;
        this.width = width;
        this.height = height;
    }

    public void draw(int mouseX, int mouseY) {
    }

    public void key(char character, int code) {
        if (code == org.lwjgl.input.Keyboard.KEY_ESCAPE) mc.a((da) null);
    }

    public void click(int x, int y, int button) {
    }

    /** Called when the screen is replaced or closed. */
    public void removed() {
    }
}
