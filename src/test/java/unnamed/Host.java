/*
 * Builds clients for the tests, in server or local mode, and captures everything printed. Once
 * Host loads, each byte written to System.out also lands in OUT, so out() can be searched for
 * markers while the text still reaches the console. client(server) fills the world and player
 * fields according to mode, and window() creates the LWJGL display at most once, for tests that
 * draw.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/** The stand-in client set up as the loop leaves it, with standard output collected. */
final class Host {
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        final PrintStream original = System.out;
        // Autoflush is true, so each println reaches OUT immediately and polling in tests sees it
        // without delay.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                OUT.write(b);
                original.write(b);
            }
        }, true));
    }

    private Host() {
    }

    static Minecraft client(boolean server) {
        Minecraft client = new Minecraft(null, null, null, 854, 480, false) {
            // Throws instead of returning, so this path ends the test with an exception.
            public void a(mh crash) {
                throw new IllegalStateException(crash.a, crash.b);
            }
        };
        client.f = new fd(server);
        client.h = server ? new tk() : new dc();
        client.i = client.h;
        client.N = true;
        return client;
    }

    static String out() {
        synchronized (OUT) {
            // Decodes as UTF-8, so the Cyrillic markers the tests search for compare correctly.
            return new String(OUT.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    static void window() throws Exception {
        // Later calls reuse the display created by the first one.
        if (!Display.isCreated()) {
            Display.setDisplayMode(new DisplayMode(854, 480));
            Display.create();
        }
    }
}
