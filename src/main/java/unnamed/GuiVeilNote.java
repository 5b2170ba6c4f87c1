/*
 * The note reader and the diary. new GuiVeilNote(itemId) reads a note from
 * /veil/notes/texts.properties, shows a tome's title beside the guide's flowing page of its volume,
 * or opens the diary (507); with a token it is the server's reader, whose save (Enter or the
 * left button) and plain close send the token back through VeilJournalClient.close. The diary
 * shows its entries and the kill count, then the magic guide's leaves for the learned tomes;
 * the arrow keys or a click on either half turn the page.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import veil.notes.NoteCatalog;

/**
 * Works in one of three modes set at construction: the diary when entries is non-null, the
 * server's reader when token is non-null, and otherwise a plain note or tome. No constructor path
 * gives a diary a token, so the two flags never hold together.
 */
public class GuiVeilNote extends da {
    /**
     * The sheet is centred. On an 854 by 480 screen, left is (854 - 360) / 2 = 247 and top is (480
     * - 220) / 2 = 130.
     */
    static final int PAPER_WIDTH = 360;
    static final int PAPER_HEIGHT = 220;
    private static final int INK = 0x443A29;
    /**
     * Loaded on the first text() call and shared by every instance. It stays null if loading
     * fails, so the next call tries again.
     */
    private static Properties texts;

    private final int page;
    /**
     * Non-null only while an answer to the server is still owed. save() clears it before closing,
     * and removed() sends a refusal only while it is still set, so a saved note is not reported as
     * refused as well.
     */
    private String token;
    private final List<Integer> entries;
    /**
     * A bit mask handed to the guide's layout: bit v - 1 stands for volume v, the same encoding
     * init builds for a single tome.
     */
    private final int learnedTomes;
    private final int hostileKills;
    /**
     * When above zero, init opens the diary at the first leaf of this volume instead of the
     * entries page.
     */
    private final int volume;
    /**
     * Stays null for a plain note, or when VeilMagicGuide.available() is false. turn() and draw()
     * account for that.
     */
    private VeilMagicGuide guide;
    /** -1 is the entries page; 0 and up are the guide's leaves. */
    private int leaf = -1;

    /**
     * An item opening the diary starts with an empty entry list and no learned tomes, so its guide
     * lays out no volumes.
     */
    public GuiVeilNote(int itemId) {
        this(itemId, null, itemId == NoteCatalog.DIARY ? new ArrayList<Integer>() : null, 0, 0, 0);
    }

    /**
     * The reader always has null entries, so it is never the diary, even for page 507.
     */
    public GuiVeilNote(int page, String token) {
        this(page, token, null, 0, 0, 0);
    }

    private GuiVeilNote(int page, String token, List<Integer> entries, int learnedTomes, int hostileKills, int volume) {
        this.page = page;
        this.token = token;
        this.entries = entries;
        this.learnedTomes = learnedTomes;
        this.hostileKills = hostileKills;
        this.volume = volume;
    }

    /**
     * Copies the raw list into a new ArrayList, so later changes to the caller's list do not reach
     * the diary.
     */
    public static GuiVeilNote diary(List entries) {
        return diary(new ArrayList<Integer>(entries), 0, 0, 0);
    }

    public static GuiVeilNote diary(List<Integer> entries, int learnedTomes, int hostileKills, int volume) {
        return new GuiVeilNote(NoteCatalog.DIARY, null, entries, learnedTomes, hostileKills, volume);
    }

    public boolean diary() {
        return entries != null;
    }

    /**
     * A note with catalog number n reads key "n.title". Any other page is treated as a tome: item
     * 512 reads "tome.2.title", and an id that is neither a note nor a tome reads "tome.0.title".
     */
    public String title() {
        if (diary()) return "Дневник";
        int number = NoteCatalog.number(page);
        return text(number > 0 ? number + ".title" : "tome." + NoteCatalog.volume(page) + ".title");
    }

    /**
     * A missing resource gives a null stream, and the InputStreamReader then throws
     * NullPointerException, which is rethrown as IllegalStateException. texts is assigned only
     * after a full load. A key with no entry yields an empty string.
     */
    private static String text(String key) {
        if (texts == null) {
            Properties loaded = new Properties();
            try (InputStream stream = GuiVeilNote.class.getResourceAsStream("/veil/notes/texts.properties")) {
                loaded.load(new InputStreamReader(stream, "UTF-8"));
            } catch (IOException | NullPointerException exception) {
                throw new IllegalStateException("Note texts", exception);
            }
            texts = loaded;
        }
        return texts.getProperty(key, "");
    }

    /**
     * Builds the guide only for the diary or a tome. The condition groups as (!diary() && tome ==
     * 0) || !available(), so a plain note never gets one, and nothing does when the guide is
     * unavailable. A tome passes only its own bit: tome 3 gives 1 << 2 = 4. The other vertical
     * value handed to layout sits 16 px above the paper's bottom.
     */
    @Override
    public void init(net.minecraft.client.Minecraft client, int width, int height) {
        super.init(client, width, height);
        int tome = NoteCatalog.volume(page);
        if (!diary() && tome == 0 || !VeilMagicGuide.available()) return;
        guide = new VeilMagicGuide();
        int top = (height - PAPER_HEIGHT) / 2;
        guide.layout(client.q, (width - PAPER_WIDTH) / 2, top, PAPER_WIDTH, PAPER_HEIGHT, 0, top + PAPER_HEIGHT - 16,
                diary() ? learnedTomes : 1 << tome - 1);
        // Without a requested volume, leaf stays -1, the entries page.
        if (volume > 0) leaf = guide.first(volume);
    }

    public int leaf() {
        return leaf;
    }

    /**
     * Clamps leaf to the range -1..last. With no guide, last is -1, so the diary never leaves its
     * entries page. An empty guide still allows leaf 0, because max(1, 0) - 1 = 0. With five
     * leaves, a step of +1 from leaf 4 stays at 4.
     */
    private void turn(int step) {
        int last = guide == null ? -1 : Math.max(1, guide.size()) - 1;
        leaf = Math.max(-1, Math.min(last, leaf + step));
    }

    @Override
    public void draw(int mouseX, int mouseY) {
        int left = (width - PAPER_WIDTH) / 2;
        int top = (height - PAPER_HEIGHT) / 2;
        a(0, 0, width, height, 0x80000000);
        a(left, top, left + PAPER_WIDTH, top + PAPER_HEIGHT, 0xFFE8DCC0);
        a(left + PAPER_WIDTH / 2, top + 8, left + PAPER_WIDTH / 2 + 1, top + PAPER_HEIGHT - 8, 0xFF8E6E41);
        // guide is non-null here. leaf only reaches 0 or more through init or turn, and both
        // require a guide.
        if (diary() && leaf >= 0) {
            guide.draw(mc, leaf);
        } else {
            mc.q.b(title(), left + 20, top + 14, INK);
            int y = top + 30;
            for (String line : lines()) {
                mc.q.b(line, left + 20, y, INK);
                y += 10;
            }
            // A tome shows its volume page on the right half beside its title. The diary uses the
            // guide only for its leaves.
            if (guide != null && !diary())
                guide.drawVolumeRightPage(mc, mc.q, NoteCatalog.volume(page), left + PAPER_WIDTH / 2 + 20, top + 14, PAPER_WIDTH / 2 - 40);
        }
        // These rectangles match the hit boxes in click(): y runs from top + 194 to top + 210,
        // save spans x left + 20..left + 110, and close spans left + 250..left + 340.
        if (token != null) {
            a(left + 20, top + PAPER_HEIGHT - 26, left + 110, top + PAPER_HEIGHT - 10, 0xFF8E6E41);
            mc.q.b("Сохранить", left + 38, top + PAPER_HEIGHT - 22, 0xE6DCC5);
            a(left + PAPER_WIDTH - 110, top + PAPER_HEIGHT - 26, left + PAPER_WIDTH - 20, top + PAPER_HEIGHT - 10, 0xFF8E6E41);
            mc.q.b("Закрыть", left + PAPER_WIDTH - 86, top + PAPER_HEIGHT - 22, 0xE6DCC5);
        } else if (diary()) {
            mc.q.b("<", left + 8, top + PAPER_HEIGHT - 14, INK);
            mc.q.b(">", left + PAPER_WIDTH - 14, top + PAPER_HEIGHT - 14, INK);
        }
        // Leaves the GL colour at opaque white for whatever is drawn next.
        GL11.glColor4f(1, 1, 1, 1);
    }

    /** The lines of the left page: the entries and kills of the diary, or the note's text (none for a tome). */
    private List<String> lines() {
        List<String> lines = new ArrayList<String>();
        if (diary()) {
            // Numbers with no title key still show as "n. " with nothing after.
            for (int number : entries) lines.add(number + ". " + text(number + ".title"));
            if (entries.isEmpty()) lines.add("Записей пока нет.");
            lines.add("");
            lines.add("Убито врагов: " + hostileKills);
            return lines;
        }
        int number = NoteCatalog.number(page);
        // Tomes and any non-note id have number 0 and no body text.
        if (number <= 0) return lines;
        String body = text(number + ".text");
        // A limit of -1 keeps trailing empty strings, so blank lines at the end of the text
        // survive as empty lines.
        for (String paragraph : body.split("\n", -1)) {
            String current = "";
            for (String word : paragraph.split(" ")) {
                String candidate = current.isEmpty() ? word : current + " " + word;
                // Greedy wrap at PAPER_WIDTH - 40 = 320. Because the test requires current to be
                // non-empty, a single word wider than the limit still gets a line of its own
                // rather than an empty line before it.
                if (mc.q.a(candidate) > PAPER_WIDTH - 40 && !current.isEmpty()) {
                    lines.add(current);
                    current = word;
                } else {
                    current = candidate;
                }
            }
            lines.add(current);
        }
        return lines;
    }

    /**
     * Enter saves only in the reader, and the arrows turn pages only in the diary. Every other
     * key, including arrows outside the diary, goes to super.
     */
    @Override
    public void key(char character, int code) {
        if (code == Keyboard.KEY_RETURN && token != null) save();
        else if (code == Keyboard.KEY_LEFT && diary()) turn(-1);
        else if (code == Keyboard.KEY_RIGHT && diary()) turn(1);
        else super.key(character, code);
    }

    /**
     * Clicks use the same button row as draw(). Outside the buttons, any diary click turns the
     * page, backwards left of the screen centre (which is also the paper centre) and forwards
     * right of it. The button argument is not checked. The close box closes the screen without
     * clearing token, so removed() then sends the refusal.
     */
    @Override
    public void click(int x, int y, int button) {
        int left = (width - PAPER_WIDTH) / 2;
        int top = (height - PAPER_HEIGHT) / 2;
        boolean buttons = y >= top + PAPER_HEIGHT - 26 && y < top + PAPER_HEIGHT - 10;
        if (token != null && buttons && x >= left + 20 && x < left + 110) save();
        else if (token != null && buttons && x >= left + PAPER_WIDTH - 110 && x < left + PAPER_WIDTH - 20) mc.a((da) null);
        else if (diary()) turn(x < width / 2 ? -1 : 1);
    }

    /**
     * Sends the positive answer first, then clears token so removed() adds nothing.
     */
    private void save() {
        VeilJournalClient.close(token, true);
        token = null;
        mc.a((da) null);
    }

    /**
     * Any close while token is still set counts as a refusal. VeilNotesClient.closed() runs on
     * every removal, reader or not.
     */
    @Override
    public void removed() {
        if (token != null) VeilJournalClient.close(token, false);
        token = null;
        VeilNotesClient.closed();
    }

    /** Draws the bound texture over the rectangle, u and v being how many times it repeats. */
    public static void texturedQuad(int x, int y, int w, int h, int u, int v) {
        // Resets the colour so the texture is not tinted. The corners run top-left, bottom-left,
        // bottom-right, top-right, with texture origin (0, 0) at (x, y).
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0, 0);
        GL11.glVertex2f(x, y);
        GL11.glTexCoord2f(0, v);
        GL11.glVertex2f(x, y + h);
        GL11.glTexCoord2f(u, v);
        GL11.glVertex2f(x + w, y + h);
        GL11.glTexCoord2f(u, 0);
        GL11.glVertex2f(x + w, y);
        GL11.glEnd();
    }
}
