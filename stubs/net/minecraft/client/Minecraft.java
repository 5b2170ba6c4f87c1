// Stand-in of the game host (not the real game client): a window, a small block world and the loop
// that calls the mod's hooks. Lines on standard input stand for the server and the rest of the game.
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

import unnamed.*;

public abstract class Minecraft implements Runnable {
    public fd f;
    public dc h;
    public da r;
    public pc c = new pc();
    public int d;
    public int e;
    public ls i;
    public vf y;
    public gs z = new gs();
    public boolean N;
    public sj q = new sj();
    public hs p = new hs();
    public sr B = new sr();
    public gr k;
    public String l;
    protected volatile boolean running = true;
    private final ConcurrentLinkedQueue<String> input = new ConcurrentLinkedQueue<String>();
    private long pressedAt;

    /**
     * The component, canvas, applet and fullscreen arguments are ignored in this stub, which
     * always opens a plain window of the given size, while the game client can start in
     * fullscreen.
     */
    public Minecraft(Object component, Object canvas, Object applet, int width, int height, boolean fullscreen) {
        d = width;
        e = height;
    }

    public abstract void a(mh crash);

    public void a(da screen) {
        if (r != null) r.removed();
        r = screen;
        N = screen == null;
        if (screen != null) {
            qq scale = new qq(z, d, e);
            screen.init(this, scale.a(), scale.b());
        }
    }

    /** 0 breaks the block at y, 1 uses the held item on y's face: places a block item or uses the item. */
    private void a(int button) {
        if (h == null || f == null) return;
        iz held = h.c.b();
        if (button == 1 && held != null && (y == null || held.c >= 256 || uu.m[held.c] == null)) {
            c.a(h, f, held);
            return;
        }
        if (y == null) return;
        int x = y.b, yy = y.c, zz = y.d;
        if (button == 0) {
            System.out.println("block " + x + " " + yy + " " + zz + ": " + f.a(x, yy, zz) + " -> 0");
            // One click removes the block at once, with no digging time, drop or sound, unlike
            // mining in the game, where breaking takes time that depends on the block.
            f.set(x, yy, zz, 0);
            return;
        }
        int[] side = {0, -1, 0, 0, 1, 0, 0, 0, -1, 0, 0, 1, -1, 0, 0, 1, 0, 0};
        if (held == null || y.e < 0 || y.e > 5) return;
        x += side[y.e * 3];
        yy += side[y.e * 3 + 1];
        zz += side[y.e * 3 + 2];
        System.out.println("block " + x + " " + yy + " " + zz + ": " + f.a(x, yy, zz) + " -> " + held.c);
        // Placing only writes the held id into the map and takes nothing from the held stack,
        // whereas the game lowers the stack count outside creative mode.
        f.set(x, yy, zz, held.c);
    }

    private void newWorld(boolean server) {
        f = new fd(server);
        for (int x = -8; x < 8; x++)
            for (int z = -8; z < 8; z++) {
                f.set(x, 62, z, 3);
                f.set(x, 63, z, 2);
            }
        f.set(2, 64, -3, 100);
        f.set(-2, 64, -3, 99);
        f.set(0, 64, -5, 1);
        f.set(3, 64, 2, 8);
        h = server ? new tk() : new dc();
        h.moveTo(0.5, 65.62, 0.5);
        h.pitch = 30;
        h.yaw = 180;
        i = h;
        y = null;
        System.out.println(server ? "world: server" : "world: local");
    }

    private void command(String line) {
        String[] words = line.trim().split("\\s+");
        String name = words[0];
        if (name.equals("local") || name.equals("server")) newWorld(name.equals("server"));
        else if (name.equals("give") && words.length >= 3) {
            h.c.a(Integer.parseInt(words[1]), new iz(Integer.parseInt(words[2]),
                    words.length > 3 ? Integer.parseInt(words[3]) : 1, words.length > 4 ? Integer.parseInt(words[4]) : 0));
            System.out.println("gave slot " + words[1]);
        } else if (name.equals("select") && words.length == 2) {
            h.c.c = Integer.parseInt(words[1]);
            System.out.println("selected slot " + h.c.c);
        } else if (name.equals("recv")) {
            String message = line.trim().substring(4).trim();
            nb connection = h instanceof tk ? ((tk) h).bN : null;
            System.out.println("received: " + VeilNotesClient.receive(connection, message));
        } else if (name.equals("recipes") || name.equals("craft")) {
            ArrayList<iz> items = new ArrayList<iz>();
            for (int index = 1; index < words.length; index++) {
                String[] parts = words[index].split(":");
                items.add(new iz(Integer.parseInt(parts[0]), 1, parts.length > 1 ? Integer.parseInt(parts[1]) : 0));
            }
            if (name.equals("craft")) {
                System.out.println("craft refused: " + VeilNotesClient.blocksCraft(new mq(items.toArray(new iz[0]))));
            } else {
                StringBuilder kept = new StringBuilder("recipes kept:");
                for (Object item : VeilNotesClient.visible(new ArrayList<Object>(items)))
                    kept.append(' ').append(((iz) item).c).append(':').append(((iz) item).i());
                System.out.println(kept);
            }
        } else if (name.equals("text")) System.out.println("text: " + lastText);
        else if (name.equals("quit")) running = false;
        else System.out.println("unknown command: " + line);
    }

    private java.util.List<String> lastText = new ArrayList<String>();

    public void run() {
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = lines.readLine()) != null; )
                        if (!line.trim().isEmpty()) input.add(line);
                } catch (java.io.IOException ignored) {
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            Display.setDisplayMode(new DisplayMode(d, e));
            Display.setTitle("Veil");
            Display.create();
        } catch (Exception exception) {
            a(new mh("Не удалось открыть окно", exception));
            return;
        }
        newWorld(false);
        a((da) null);
        long nextTick = System.nanoTime();
        while (running && !Display.isCloseRequested()) {
            try {
                for (String line; (line = input.poll()) != null; ) {
                    try {
                        command(line);
                    } catch (NumberFormatException | IndexOutOfBoundsException bad) {
                        System.out.println("bad command: " + line);
                    }
                }
                while (System.nanoTime() >= nextTick) {
                    // The previous position is copied forward each tick, but nothing here moves
                    // the player, since this stub has none of the game's walking, gravity or
                    // collision.
                    h.bl = h.aM;
                    h.bm = h.aN;
                    h.bn = h.aO;
                    VeilNotesClient.tick(this);
                    VeilMobileBlockTouch.tick(this);
                    nextTick += 50_000_000L;
                }
                float partial = 1F - (nextTick - System.nanoTime()) / 50_000_000F;
                input();
                frame(partial);
            } catch (Throwable failure) {
                a(new mh("Ошибка в игровом цикле", failure));
            }
            Display.update();
            Display.sync(60);
        }
        Display.destroy();
    }

    private void input() {
        qq scale = new qq(z, d, e);
        while (Mouse.next()) {
            int button = Mouse.getEventButton();
            if (button < 0 || !Mouse.getEventButtonState()) continue;
            if (r != null) {
                r.click(Mouse.getEventX() * scale.a() / d, (e - Mouse.getEventY() - 1) * scale.b() / e, button);
                continue;
            }
            if (button == 0) {
                pressedAt = System.currentTimeMillis();
                a(0);
            } else if (button == 1 && !VeilNotesClient.click(this, 1)) a(1);
        }
        while (Keyboard.next()) {
            if (!Keyboard.getEventKeyState()) continue;
            if (r != null) r.key(Keyboard.getEventCharacter(), Keyboard.getEventKey());
            else if (Keyboard.getEventKey() == Keyboard.KEY_LEFT) h.yaw -= 15;
            else if (Keyboard.getEventKey() == Keyboard.KEY_RIGHT) h.yaw += 15;
            else if (Keyboard.getEventKey() == Keyboard.KEY_UP) h.pitch -= 15;
            else if (Keyboard.getEventKey() == Keyboard.KEY_DOWN) h.pitch += 15;
            else if (Keyboard.getEventKey() >= Keyboard.KEY_1 && Keyboard.getEventKey() <= Keyboard.KEY_9)
                h.c.c = Keyboard.getEventKey() - Keyboard.KEY_1;
        }
    }

    private void frame(float partial) {
        q.drawn.clear();
        GL11.glViewport(0, 0, d, e);
        GL11.glClearColor(0.6F, 0.75F, 1F, 1F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GLU.gluPerspective(70F, d / (float) e, 0.05F, 64F);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(i.pitch, 1, 0, 0);
        GL11.glRotatef(i.yaw, 0, 1, 0);
        bt eye = h.e(partial);
        bt look = eye.c(Math.sin(Math.toRadians(i.yaw)) * Math.cos(Math.toRadians(i.pitch)) * c.b(),
                -Math.sin(Math.toRadians(i.pitch)) * c.b(), -Math.cos(Math.toRadians(i.yaw)) * Math.cos(Math.toRadians(i.pitch)) * c.b());
        y = f.a(eye, look, false, false);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        for (long key : f.keys()) {
            int[] at = fd.unpack(key);
            // Each stored block is drawn as a flat-shaded coloured cube in immediate mode every
            // frame, with no textures or hidden-face removal, unlike the game's textured terrain
            // rendering.
            cube(at, eye, uu.m[f.a(at[0], at[1], at[2])].color, GL11.GL_QUADS, 0);
        }
        VeilMobileBlockTouch.capture(this, partial);
        boolean held = Mouse.isButtonDown(0) && System.currentTimeMillis() - pressedAt <= VeilMobileBlockTouch.mouseInputWindow(this);
        VeilMobileBlockTouch.prepare(this, held && r == null);
        vf outline = VeilMobileBlockTouch.highlight(this);
        if (outline != null) cube(new int[] {outline.b, outline.c, outline.d}, eye, 0xFF000000, GL11.GL_LINE_LOOP, 0.002);
        VeilMobileBlockTouch.restore(this);
        qq scale = new qq(z, d, e);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, scale.a(), scale.b(), 0, -1, 1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        if (r != null)
            r.draw(Mouse.getX() * scale.a() / d, (e - Mouse.getY() - 1) * scale.b() / e);
        else {
            // The crosshair is two white bars rather than the game's textured icon, and no hotbar
            // or health bar is drawn.
            ub.fill(scale.a() / 2 - 4, scale.b() / 2, scale.a() / 2 + 5, scale.b() / 2 + 1, 0xFFFFFFFF);
            ub.fill(scale.a() / 2, scale.b() / 2 - 4, scale.a() / 2 + 1, scale.b() / 2 + 5, 0xFFFFFFFF);
            VeilJournalClient.render(this);
        }
        if (!q.drawn.equals(lastText)) lastText = new ArrayList<String>(q.drawn);
    }

    private static void cube(int[] at, bt eye, int color, int mode, double grow) {
        double[] lo = {at[0] - eye.a - grow, at[1] - eye.b - grow, at[2] - eye.c - grow};
        double size = 1 + 2 * grow;
        int[][] faces = {{0, 2, 6, 4}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        float[] shade = {0.5F, 1F, 0.8F, 0.8F, 0.65F, 0.65F};
        for (int face = 0; face < 6; face++) {
            GL11.glColor3f((color >> 16 & 255) / 255F * shade[face], (color >> 8 & 255) / 255F * shade[face], (color & 255) / 255F * shade[face]);
            GL11.glBegin(mode);
            for (int corner : faces[face])
                GL11.glVertex3d(lo[0] + (corner >> 2 & 1) * size, lo[1] + (corner & 1) * size, lo[2] + (corner >> 1 & 1) * size);
            GL11.glEnd();
        }
        GL11.glColor3f(1, 1, 1);
    }

    public static void main(String[] args) {
        Minecraft client = new Minecraft(null, null, null, 854, 480, false) {
            public void a(mh crash) {
                System.out.println("crash: " + crash.a);
                crash.b.printStackTrace(System.out);
                running = false;
            }
        };
        System.out.println("commands: " + Arrays.asList("local", "server", "give SLOT ID [COUNT] [DAMAGE]", "select SLOT",
                "recv LINE", "recipes ID[:DAMAGE]...", "craft ID...", "text", "quit"));
        client.run();
        System.exit(0);
    }
}
