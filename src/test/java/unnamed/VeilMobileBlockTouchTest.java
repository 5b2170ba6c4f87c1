/*
 * Feeds touch events to VeilMobileBlockTouch through a temporary file named in a system property,
 * and checks breaking, releasing, placing and the reinforcing item against a 5 by 5 floor seen
 * from straight above. Each record appends big-endian ints and floats, and each frame runs tick,
 * capture, prepare and restore in that order. The pure helpers blockAlongRay and canPlace are also
 * checked directly against small worlds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.DataOutputStream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

class VeilMobileBlockTouchTest {
    private static final File EVENTS;

    static {
        // The property is set in the static initializer, so it is in place before any test runs.
        try {
            EVENTS = File.createTempFile("touch", ".bin");
        } catch (java.io.IOException exception) {
            throw new IllegalStateException(exception);
        }
        EVENTS.deleteOnExit();
        System.setProperty("veil.android.blockTouch", EVENTS.getPath());
    }

    private static void record(Object... values) throws Exception {
        // Opened in append mode, so each record adds to the events already written, and one event
        // may be split across two calls.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(EVENTS, true))) {
            for (Object value : values)
                if (value instanceof Integer) out.writeInt((Integer) value);
                else out.writeFloat((Float) value);
        }
    }

    /** A floor at y 63 and the player's eye at 65.62 over block (0, 63, 0), looking straight down. */
    private static Minecraft world() throws Exception {
        // GL matrices are set here with a 70 degree field of view at an aspect of 854 / 480, near
        // 0.05 and far 64, then rotated 90 degrees about x so the view points down. The block
        // directly below is at the screen centre.
        Host.window();
        Minecraft client = Host.client(false);
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) client.f.set(x, 63, z, 2);
        client.h.moveTo(0.5, 65.62, 0.5);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GLU.gluPerspective(70F, 854F / 480F, 0.05F, 64F);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(90, 1, 0, 0);
        VeilMobileBlockTouch.tick(client);
        return client;
    }

    private static void frame(Minecraft client) {
        VeilMobileBlockTouch.tick(client);
        VeilMobileBlockTouch.capture(client, 1F);
        VeilMobileBlockTouch.prepare(client, false);
        VeilMobileBlockTouch.restore(client);
    }

    @Test
    void mineTouchBreaksTheTouchedBlockAndReleaseStops() throws Exception {
        Minecraft client = world();
        // Event 2 with only one float cannot be read yet. The next float completes it at 0.5, 0.5
        // and breaks the block.
        record(2, 0.5F);
        frame(client);
        assertEquals(2, client.f.a(0, 63, 0), "partial record waits");
        record(0.5F);
        frame(client);
        assertEquals(0, client.f.a(0, 63, 0));
        assertTrue(Host.out().contains("block 0 63 0: 2 -> 0"));
        client.f.set(0, 63, 0, 2);
        // Event 3 clears the highlight.
        record(3, 5F, 5F);
        frame(client);
        assertNull(VeilMobileBlockTouch.highlight(client), "released");
        // A touch at 1.5, 0.5 leaves no highlight and the block stands.
        record(2, 1.5F, 0.5F);
        frame(client);
        assertNull(VeilMobileBlockTouch.highlight(client), "out of range");
        assertEquals(2, client.f.a(0, 63, 0));
    }

    @Test
    void placeTouchPlacesOnTheFace() throws Exception {
        Minecraft client = world();
        client.h.c.a(0, new iz(1, 1, 0));
        // Event 1 at the centre with item 1 in hand places on the top face, at y 64.
        record(1, 0.5F, 0.5F);
        frame(client);
        assertEquals(1, client.f.a(0, 64, 0));
        // Item 543 on the solid floor is used rather than placed, the case
        // VeilReinforcedClient.canApply allows.
        client.h.c.a(0, new iz(543, 1, 0));
        record(1, 0.5F, 0.5F);
        frame(client);
        assertTrue(Host.out().contains("use slot 0 item 543"), "reinforcing item used on a solid block");
    }

    @Test
    void rayMisses() {
        fd world = new fd(false);
        world.set(0, 63, 0, 2);
        bt eye = bt.b(0.5, 65.62, 0.5);
        // From an eye at 65.62 the floor top at 64 is 1.62 below, within reach 4.5 but beyond 1.5.
        // A zero direction finds nothing.
        assertNotNull(VeilMobileBlockTouch.blockAlongRay(world, eye, eye, 0, -1, 0, 4.5, false));
        assertNull(VeilMobileBlockTouch.blockAlongRay(world, eye, eye, 0, 0, 0, 4.5, false), "no direction");
        assertNull(VeilMobileBlockTouch.blockAlongRay(world, eye, eye.c(0, -6, 0), 0, -1, 0, 4.5, false), "behind start");
        assertNull(VeilMobileBlockTouch.blockAlongRay(world, eye, eye, 0, -1, 0, 1.5, false), "out of reach");
    }

    @Test
    void placingRefusals() {
        fd world = new fd(false);
        world.set(0, 63, 0, 2);
        world.set(1, 63, 0, 50);
        // Face 1 with the expected id 2 is allowed. Face 6, an expected id of 3 when 2 is there,
        // and block 50 are each refused, as is id 8 placed above.
        assertTrue(VeilMobileBlockTouch.canPlace(world, new vf(0, 63, 0, 1, null), 2));
        assertFalse(VeilMobileBlockTouch.canPlace(world, new vf(0, 63, 0, 6, null), 2), "face");
        assertFalse(VeilMobileBlockTouch.canPlace(world, new vf(0, 63, 0, 1, null), 3), "changed block");
        assertFalse(VeilMobileBlockTouch.canPlace(world, new vf(1, 63, 0, 1, null), 50), "no collision box");
        world.set(0, 64, 0, 8);
        assertFalse(VeilMobileBlockTouch.canPlace(world, new vf(0, 63, 0, 1, null), 2), "liquid above");
    }
}
