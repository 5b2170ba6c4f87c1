/*
 * Runs the client half of a text-message exchange that opens a journal screen or a single-note
 * reader and shows short on-screen notices. tick is called from receive, close and render. It
 * resets all state whenever the client, connection, world or player object changes, and it sends
 * an open request when a key is first pressed. receive parses incoming lines that carry a fixed
 * prefix: a B message starts an assembly keyed by a hex token, E messages append entries to it,
 * and an O message with the same token opens the screen. close sends the reader's token back, and
 * a later A or F reply with that token sets the notice that render draws for three seconds.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import veil.notes.NoteCatalog;

public final class VeilJournalClient {
    private static Minecraft mc;
    /**
     * connection, world and player hold the objects seen on the last tick. Any change by reference
     * triggers resetSession.
     */
    private static nb connection;
    private static fd world;
    private static dc player;
    /**
     * Hex token of the journal being assembled from B and E messages. While it is null, E and O
     * messages match nothing and are ignored.
     */
    private static String assembling;
    /**
     * Token of the open single-note reader. close sends only when its argument equals this value.
     */
    private static String reading;
    /**
     * Token of a saved reader that is waiting for an A or F reply. tick clears it after ten
     * seconds.
     */
    private static String waiting;
    private static String notice;
    private static int openingId;
    private static int learnedTomes;
    private static int hostileKills;
    /**
     * waitUntil and noticeUntil are System.nanoTime deadlines, but mobileOpenUntil uses
     * System.currentTimeMillis, so these values must never be compared with each other.
     */
    private static long waitUntil;
    private static long noticeUntil;
    private static long mobileOpenUntil;
    /**
     * Key state from the previous tick, used to detect the moment of a press.
     */
    private static boolean journalKeyDown;
    private static boolean mobileOpenPending;
    private static Method touchNotifier;
    private static int[] hotbarGeometry;
    /**
     * Entry numbers of the journal being assembled. receive keeps them strictly increasing and
     * never lets the list grow past 256.
     */
    private static final List<Integer> entries = new ArrayList<Integer>();

    private VeilJournalClient() {}

    public static void tick(Minecraft client) {
        // A connection is read from client.h only when it is a tk. Otherwise online is null, and
        // receive then ignores every message.
        nb online =
                client.h instanceof tk
                        ? ((tk) client.h).bN
                        : null;
        // Compared by reference, so a new world or player object drops any journal in assembly,
        // the open reader token and any pending notice.
        if (mc != client || connection != online || world != client.f
                || player != client.h) {
            resetSession();
            connection = online;
            world = client.f;
            player = client.h;
        }
        mc = client;
        // With no player, with player.be set, or with player.Y not positive, state is wiped on
        // every tick, so nothing assembled survives while that holds.
        if (player == null || player.be || player.Y <= 0) {
            resetSession();
        }
        // The key path needs the system property veil.mobile set to true, and it polls
        // Keyboard.KEY_J.
        boolean journalDown =
                Boolean.getBoolean("veil.mobile")
                        && Keyboard.isCreated()
                        && Keyboard.isKeyDown(Keyboard.KEY_J);
        // Fires only on the press edge, because journalKeyDown holds the previous tick's state. It
        // also needs no screen in client.r and a live player, so holding the key down sends one
        // request.
        if (journalDown
                && !journalKeyDown
                && client.r == null
                && client.N
                && client.f != null
                && client.f.B
                && player != null
                && !player.be
                && player.Y > 0) {
            // The pending flag lets acceptOpen take a reply for item 507 within five seconds of
            // this request, even when VeilNotesClient turns it down.
            mobileOpenPending = true;
            mobileOpenUntil = System.currentTimeMillis() + 5_000;
            ((tk) player).bN.b(new pe("/vd1|open"));
        }
        journalKeyDown = journalDown;
        // An unanswered request expires here, and after that a 507 reply no longer opens anything.
        if (mobileOpenPending
                && System.currentTimeMillis() > mobileOpenUntil) {
            mobileOpenPending = false;
            mobileOpenUntil = 0L;
        }
        // A save whose reply never comes is forgotten after ten seconds, so a late A or F no
        // longer matches.
        if (waiting != null && System.nanoTime() > waitUntil) {
            waiting = null;
        }
    }

    /**
     * Clears only the journal being built. Notices, the reader token and the pending request
     * survive, unlike in resetSession.
     */
    private static void resetAssembly() {
        assembling = null;
        entries.clear();
        hostileKills = 0;
        learnedTomes = 0;
        openingId = 0;
    }

    private static void resetSession() {
        resetAssembly();
        notice = null;
        waiting = null;
        reading = null;
        journalKeyDown = false;
        mobileOpenPending = false;
        mobileOpenUntil = 0L;
    }

    /**
     * First asks VeilNotesClient.accept with page -1, and clears the pending request if that
     * succeeds. Otherwise it allows only item 507 in answer to this client's own pending request,
     * within its deadline, from the current connection, with a live player and no screen open.
     * With startReading false the pending request is kept, so the O reply that follows a B reply
     * can still consume it.
     */
    private static boolean acceptOpen(nb sender, int itemId, boolean startReading) {
        if (VeilNotesClient.accept(sender, itemId, -1, startReading)) {
            mobileOpenPending = false;
            mobileOpenUntil = 0L;
            return true;
        }
        if (itemId == NoteCatalog.DIARY
                && mobileOpenPending
                && System.currentTimeMillis() <= mobileOpenUntil
                && sender == connection
                && player != null
                && !player.be
                && player.Y > 0
                && mc != null
                && mc.r == null) {
            if (startReading) {
                mobileOpenPending = false;
                mobileOpenUntil = 0L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tokens must be 2 to 32 lowercase hex characters: 3fa9 passes, while 3FA9 and a fail.
     */
    private static boolean token(String value) {
        return value.matches("[0-9a-f]{2,32}");
    }

    /**
     * Returns false only for lines without the prefix. Every prefixed line is consumed, even when
     * it is ignored or malformed.
     */
    public static boolean receive(Minecraft client, nb sender, String text) {
        if (!text.startsWith("§0VD1|")) return false;
        if (client == null) return true;
        // tick runs first, so a changed connection or player has already reset state before the
        // sender check.
        tick(client);
        // Lines from another connection, lines arriving while the player isn't live, and lines
        // longer than 120 characters are swallowed with no effect.
        if (sender != connection || connection == null || player == null
                || player.be || player.Y <= 0 || text.length() > 120) {
            return true;
        }
        // A reject also clears the pending request and any assembly.
        if (text.equals("§0VD1|R")) {
            VeilNotesClient.rejected(sender);
            mobileOpenPending = false;
            mobileOpenUntil = 0L;
            resetAssembly();
            return true;
        }
        if (text.equals("§0VD1|T|1") || text.equals("§0VD1|T|2")
                || text.equals("§0VD1|T|3")) {
            notice = "Том изучен и добавлен в дневник";
            noticeUntil = System.nanoTime() + 3_000_000_000L;
            VeilNoteSounds.added(client);
            return true;
        }
        // substring(8) drops the eight characters of the prefix and G|. For G|12 the notice and
        // sound appear only if NoteCatalog.itemForNumber(12) is nonzero, and a non-numeric value
        // is ignored.
        if (text.startsWith("§0VD1|G|")) {
            try {
                int number = Integer.parseInt(text.substring(8));
                if (NoteCatalog.itemForNumber(number) != 0) {
                    notice = "Записка добавлена в дневник";
                    noticeUntil = System.nanoTime() + 3_000_000_000L;
                    VeilNoteSounds.added(client);
                }
            } catch (NumberFormatException ignored) {}
            return true;
        }
        // The remaining messages have the form kind|token|fields, so E|3fa9|12 gives parts [E,
        // 3fa9, 12]. The split limit of -1 keeps empty trailing fields, so a line ending in | has
        // one extra part and fails the exact length checks.
        String[] parts = text.substring(6).split("\\|", -1);
        if (parts.length < 2 || !token(parts[1])) return true;
        try {
            // N opens a single-note reader. parts[2] goes to accept as the slot and parts[3] as
            // page, as in VN2, and the page must map to a catalog number of at least 1.
            if (parts[0].equals("N") && parts.length == 4) {
                int slot = Integer.parseInt(parts[2]);
                int page = Integer.parseInt(parts[3]);
                if (NoteCatalog.number(page) >= 1
                        && VeilNotesClient.accept(sender, page, slot, true)) {
                    // reading is set before the screen opens, so close from that screen can match
                    // the token.
                    reading = parts[1];
                    client.a(new GuiVeilNote(page, reading));
                }
                return true;
            }
            // B starts a journal. known is a bit mask from 0 to 7, and for a volume item bit
            // volume-1 must be set: volume 2 with known 6 (110) passes, but with known 5 (101) it
            // is dropped. Item 507 is allowed with volume 0, and a missing or negative kill count
            // becomes 0.
            if (parts[0].equals("B")
                    && (parts.length == 4 || parts.length == 5)) {
                int itemId = Integer.parseInt(parts[2]);
                int known = Integer.parseInt(parts[3]);
                int volume = NoteCatalog.volume(itemId);
                int kills = parts.length == 5
                        ? Math.max(0, Integer.parseInt(parts[4]))
                        : 0;
                if ((itemId != NoteCatalog.DIARY && volume == 0)
                        || known < 0
                        || known > 7
                        || (volume > 0
                                && (known & (1 << (volume - 1))) == 0)) {
                    return true;
                }
                // A new B replaces any earlier assembly and empties its entries.
                if (acceptOpen(sender, itemId, false)) {
                    assembling = parts[1];
                    openingId = itemId;
                    learnedTomes = known;
                    hostileKills = kills;
                    entries.clear();
                }
                return true;
            }
            // E must carry the assembling token. Because equals(null) is false, an E that arrives
            // with no B before it is ignored.
            if (parts[0].equals("E") && parts.length == 3 && parts[1].equals(assembling)) {
                int number = Integer.parseInt(parts[2]);
                // An unknown entry, a 257th entry, or one not greater than the last (such as 5
                // after 7, or 7 twice) discards the whole assembly, so a later O finds no matching
                // token.
                if (NoteCatalog.itemForNumber(number) == 0 || entries.size() >= 256
                        || !entries.isEmpty() && entries.get(entries.size() - 1) >= number) {
                    resetAssembly();
                } else {
                    entries.add(number);
                }
                return true;
            }
            // O opens the diary from a copy of entries, because resetAssembly clears the list
            // right afterwards. acceptOpen with startReading true consumes the pending request,
            // and the assembly is dropped whether or not the open is accepted.
            if (parts[0].equals("O") && parts.length == 2 && parts[1].equals(assembling)) {
                if (acceptOpen(sender, openingId, true)) {
                    client.a(GuiVeilNote.diary(
                            new ArrayList<Integer>(entries),
                            learnedTomes,
                            hostileKills,
                            NoteCatalog.volume(openingId)));
                }
                resetAssembly();
                return true;
            }
            // A and F answer only the save sent by close, matched through waiting. A with 1 means
            // the note was added, any other A value means it was already present, and F means it
            // failed; only A with 1 plays the sound.
            if (((parts[0].equals("A") && parts.length == 3)
                            || (parts[0].equals("F") && parts.length == 2))
                    && parts[1].equals(waiting)) {
                notice = parts[0].equals("F")
                        ? "Записка не добавлена"
                        : parts[2].equals("1")
                            ? "Записка добавлена в дневник"
                            : "Записка уже в дневнике";
                if (parts[0].equals("A") && parts[2].equals("1")) {
                    VeilNoteSounds.added(client);
                }
                noticeUntil = System.nanoTime() + 3_000_000_000L;
                waiting = null;
            }
        } catch (NumberFormatException ignored) {
            resetAssembly();
        }
        return true;
    }

    /**
     * Sends C when saving or X otherwise, together with the reader token, but only if that token
     * matches reading. A save then waits up to ten seconds for the A or F reply that sets the
     * notice.
     */
    public static void close(String token, boolean save) {
        if (mc == null) return;
        // tick runs first, so after a session change reading is null and a stale token is not
        // sent.
        tick(mc);
        if (token == null || !token.equals(reading) || connection == null) return;
        connection.b(new pe(
                "/vd1|" + (save ? "C" : "X") + "|" + token));
        reading = null;
        if (save) {
            waiting = token;
            waitUntil = System.nanoTime() + 10_000_000_000L;
        }
    }

    public static void render(Minecraft client) {
        tick(client);
        // Hotbar publishing runs before the notice check, so it still happens when there is no
        // notice to show.
        if (client.r != null || client.z.D) return;
        if (Boolean.getBoolean("veil.android.touch")) {
            publishHotbar(client);
        }
        if (notice == null || System.nanoTime() > noticeUntil) return;
        // The notice is centred horizontally in scaled units and drawn 76 units above the scaled
        // bottom. A width of 427 and a text width of 100 give x = 163.
        qq scale =
                new qq(client.z, client.d, client.e);
        // The attribute push, with its pop in finally, restores lighting, depth test and colour
        // state even if drawing throws.
        GL11.glPushAttrib(
                GL11.GL_CURRENT_BIT
                        | GL11.GL_ENABLE_BIT
                        | GL11.GL_COLOR_BUFFER_BIT
                        | GL11.GL_TEXTURE_BIT);
        try {
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            client.q.a(
                    notice,
                    (scale.a() - client.q.a(notice)) / 2,
                    scale.b() - 76,
                    0xE6DCC5);
        } finally {
            GL11.glPopAttrib();
        }
    }

    /**
     * Reports a hotbar rectangle 180 by 20 scaled units, starting 90 left of centre and 21 above
     * the bottom, through a bridge method found by reflection. On a 427 by 240 scaled screen, left
     * is 123 and bottom is 219. It republishes only when the scaled size changes, and it caches
     * the geometry only when the call returns TRUE, so a false result is retried on the next
     * frame.
     */
    private static void publishHotbar(Minecraft client) {
        qq scale =
                new qq(client.z, client.d, client.e);
        int width = scale.a();
        int height = scale.b();
        int left = width / 2 - 90;
        int bottom = height - 21;
        if (hotbarGeometry != null
                && hotbarGeometry[7] == width
                && hotbarGeometry[8] == height) {
            return;
        }
        int[] geometry =
                new int[] {3, 0, 0, left, bottom, 180, 20, width, height};
        try {
            if (touchNotifier == null) {
                touchNotifier =
                        Class.forName("org.lwjgl.glfw.CallbackBridge")
                                .getMethod(
                                        "nativeNotifyLauncher",
                                        int.class,
                                        int[].class);
            }
            // 0x5645494C spells "VEIL" in ASCII
            if (Boolean.TRUE.equals(
                    touchNotifier.invoke(
                            null, 0x5645494C, geometry))) {
                hotbarGeometry = geometry;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            System.clearProperty("veil.android.touch");
        }
    }
}
