/*
 * Builds a paged guide from two property resources loaded once at class initialisation: COPY
 * supplies each numbered topic's title, body, footer, caption, kind, volume, level and art name,
 * and FACTS supplies the recipe slots. layout() fixes the page geometry, wraps text to the column
 * width and splits each unlocked topic's body into Leaf pages, and draw(index) renders one leaf's
 * text column plus a side panel picked by the topic's kind. The collect*Blocks methods describe
 * the same content as EntryBlock objects of fixed height for a flowing layout, and the drawRight*
 * methods stack those blocks. The font field must be set, by layout or a collect method, before
 * wrap or any drawing runs.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

import veil.ritual.RitualPattern;

public final class VeilMagicGuide extends ub {

    /**
     * Because both tables load in static initialisers, a missing or unreadable resource makes
     * class initialisation fail with IllegalStateException. COPY keys are "count" and
     * "<topic>.<key>"; FACTS keys are "<grid>.<slot>" holding "id:meta".
     */
    private static final Properties COPY = load("pages.properties");
    private static final Properties FACTS = load("facts.properties");
    private static final int INK = 0x443A29;
    private static final int RULE = 0xFF8E6E41;

    /**
     * Passed unchanged to every VeilDiaryItems.draw call in this class.
     */
    private final bb items = new bb();
    /**
     * Rebuilt by each layout call in volume order (1 to 3), then topic number, then part, so each
     * volume's leaves form one contiguous run.
     */
    private final List<Leaf> leaves = new ArrayList<>();
    /**
     * Page geometry cached by layout and read by draw, label, item and the side-panel helpers;
     * textX, textTop, textBottom and column bound the left text column, and the side* fields bound
     * the right artwork panel.
     */
    private int textX;
    private int textTop;
    private int textBottom;
    private int column;
    private int sideX;
    private int sideTop;
    private int sideWidth;
    private int sideBottom;
    /**
     * Set by draw just above the caption before the side panel is painted; item() rejects anything
     * that reaches below it.
     */
    private int itemBottom;
    private sj font;

    /**
     * One page of a topic. part is the 0-based page number within the topic, lines is that page's
     * slice of the wrapped body, and title is the same wrapped list for every part of the topic.
     */
    private static final class Leaf {
        final int topic;
        final int part;
        final int volume;
        final List<String> title;
        final List<String> lines;

        Leaf(int topic, int part, int volume, List<String> title, List<String> lines) {
            this.topic = topic;
            this.part = part;
            this.volume = volume;
            this.title = title;
            this.lines = lines;
        }
    }

    /**
     * Блок текста или чертежа со своей высотой для постраничной раскладки.
     */
    public interface EntryBlock {
        int height();

        boolean keepWithNext();

        boolean forceBreakBefore();

        void draw(int x, int y);
    }

    /**
     * The reader is explicitly UTF-8 because Properties.load(InputStream) would read ISO-8859-1.
     * An absent resource (null stream) is raised as FileNotFoundException, so a missing file and a
     * read failure both end as IllegalStateException naming the file.
     */
    private static Properties load(String name) {
        Properties properties = new Properties();
        try (InputStream stream = VeilMagicGuide.class.getResourceAsStream("/veil/notes/magic/" + name)) {
            if (stream == null) throw new FileNotFoundException(name);
            properties.load(new InputStreamReader(stream, "UTF-8"));
            return properties;
        } catch (IOException exception) {
            throw new IllegalStateException("Diary guide resource: " + name, exception);
        }
    }

    /**
     * Missing keys give "", which wrap turns into one empty line; parseInt on a missing "volume"
     * or "level" throws NumberFormatException.
     */
    private String copy(int topic, String key) {
        return COPY.getProperty(topic + "." + key, "");
    }

    /**
     * Each "\n"-separated line is wrapped on its own; the -1 limit keeps trailing empty segments,
     * so blank lines survive as "" entries and an empty text still yields a one-element list.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> list = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            if (line.isEmpty()) {
                list.add("");
                continue;
            }
            String current = "";
            for (String word : line.split(" ")) {
                // A word that by itself exceeds maxWidth is emitted in pieces after any pending
                // line is flushed. cut starts at 1, so each pass removes at least one character
                // and the loop ends even when a single character is too wide.
                while (font.a(word) > maxWidth) {
                    if (!current.isEmpty()) {
                        list.add(current);
                        current = "";
                    }
                    // Example: with maxWidth 50 and a word whose prefixes of 6 and 7 characters
                    // measure 48 and 55, cut stops at 6; those six characters become a line and
                    // the rest is tested again.
                    int cut = 1;
                    while (cut < word.length() && font.a(word.substring(0, cut + 1)) <= maxWidth)
                        cut++;
                    list.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                // After the splitting loop the word fits on its own, so a too-wide candidate only
                // means the current line is full: it is flushed and the word starts the next line.
                String candidate = current.isEmpty() ? word : current + " " + word;
                if (font.a(candidate) > maxWidth) {
                    list.add(current);
                    current = word;
                } else {
                    current = candidate;
                }
            }
            if (!current.isEmpty())
                list.add(current);
        }
        return list;
    }

    /**
     * Example with width 300: the margin is 37, column = 150 - 37 - 11 = 102, sideX = left + 162
     * and sideWidth = 300 - 27 - 162 = 111. A width of 350 or more switches the margin to 48.
     */
    public void layout(sj font, int left, int top, int width, int height, int spare, int textBottom, int volumes) {
        this.font = font;
        int textMarginX = width >= 350 ? 48 : 37;
        textX = left + textMarginX;
        textTop = top + 44;
        this.textBottom = textBottom;
        column = width / 2 - (textX - left) - 11;
        sideX = left + width / 2 + 12;
        sideWidth = left + width - 27 - sideX;
        sideTop = top + 42;
        sideBottom = textBottom - 2;
        leaves.clear();
        // "count" must be present and numeric; topics are numbered 1 to count.
        int count = Integer.parseInt(COPY.getProperty("count"));
        for (int volume = 1; volume <= 3; volume++)
            for (int topic = 1; topic <= count; topic++) {
                // Бит (volume - 1) маски открывает том.
                if ((volumes & (1 << volume - 1)) == 0 || Integer.parseInt(copy(topic, "volume")) != volume)
                    continue;
                List<String> title = wrap(copy(topic, "title"), column);
                List<String> body = wrap(copy(topic, "body"), column);
                // The body starts below the title (10 px per line) plus an 8 px gap, matching
                // draw's advances. Lines are 9 px high and capacity is at least 1. Example: 100 px
                // of room gives capacity 11, so 25 body lines become parts 0, 1 and 2 with 11, 11
                // and 3 lines. An empty body adds no leaf.
                int start = textTop + title.size() * 10 + 8;
                int capacity = Math.max(1, (this.textBottom - start) / 9);
                for (int offset = 0, part = 0; offset < body.size(); part++, offset += capacity)
                    leaves.add(new Leaf(topic, part, volume, title, new ArrayList<>(body.subList(offset, Math.min(body.size(), offset + capacity)))));

                // When splitRecipes reports that the two recipe grids cannot stack, a one-page
                // recipes topic gets a second, textless leaf, so part 0 can show the minor grid
                // and part 1 the main one.
                if (!copy(topic, "kind").equals("recipes") || !splitRecipes(topic)) continue;
                int parts = 0;
                for (Leaf leaf : leaves)
                    if (leaf.topic == topic) parts++;
                if (parts == 1)
                    leaves.add(new Leaf(topic, 1, volume, title, Collections.<String>emptyList()));
            }
    }

    public int size() {
        return leaves.size();
    }

    /**
     * topic, part and volume index straight into leaves, so index must lie in 0..size()-1.
     */
    public int topic(int index) {
        return leaves.get(index).topic;
    }

    public int part(int index) {
        return leaves.get(index).part;
    }

    public int volume(int index) {
        return leaves.get(index).volume;
    }

    /**
     * Returns 0 for a topic whose volume bit was off or whose body was empty at the last layout;
     * collectVolumeBlocks relies on this to skip such topics.
     */
    public int partsOf(int topic) {
        int count = 0;
        for (Leaf leaf : leaves)
            if (leaf.topic == topic) count++;
        return count;
    }

    public String topicTitle(int topic) {
        return copy(topic, "title");
    }

    public int topicVolume(int topic) {
        return Integer.parseInt(copy(topic, "volume"));
    }

    /**
     * Returns 0 when the volume has no leaves, which is the same result as a volume starting at
     * the first leaf.
     */
    public int first(int volume) {
        for (int index = 0; index < leaves.size(); index++)
            if (leaves.get(index).volume == volume)
                return index;
        return 0;
    }

    /**
     * Returns the first leaf of the topic whose part is at least the one asked for, otherwise the
     * topic's last leaf, and 0 if the topic has no leaves. Example: for parts 0 to 2 and part 5,
     * the loop ends on the part 2 index.
     */
    public int index(int topic, int part) {
        int found = 0;
        for (int index = 0; index < leaves.size(); index++)
            if (leaves.get(index).topic == topic) {
                found = index;
                if (leaves.get(index).part >= part) return found;
            }
        return found;
    }

    /**
     * True only when entries 100, 99 and 101 of uu.m are all non-null.
     */
    public static boolean available() {
        return uu.m[100] != null && uu.m[99] != null && uu.m[101] != null;
    }

    /**
     * The right limit depends on which column x starts in. Text that would cross that limit, sit
     * left of textX, or reach below textBottom throws instead of being drawn, so overflowing copy
     * fails during draw.
     */
    private void label(String text, int x, int y, int color) {
        int right = x < sideX ? textX + column : sideX + sideWidth;
        if (x < textX || x + font.a(text) > right || y + 8 > textBottom)
            throw new IllegalStateException("Diary label leaves paper: " + text);
        font.b(text, x, y, color);
    }

    /**
     * x is the centre; half the font.a value is subtracted with integer division.
     */
    private void centered(String text, int x, int y) {
        label(text, x - font.a(text) / 2, y, INK);
    }

    private void rule(int x, int y, int length) {
        a(x, y, x + length, y + 1, RULE);
    }

    /**
     * Push and pop of the attribute groups restore lighting, depth test, blending and the texture
     * binding even if the quad throws. The texture comes from minecraft.p.b for the name under
     * /veil/notes/magic/.
     */
    private void texture(Minecraft minecraft, String name, int x, int y, int w, int h) {
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT);
        try {
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, minecraft.p.b("/veil/notes/magic/" + name));
            GuiVeilNote.texturedQuad(x, y, w, h, 1, 1);
        } finally {
            GL11.glPopAttrib();
        }
    }

    /**
     * Bounds are the side panel and itemBottom, so this checked form only fits draw's side panel;
     * the block renderers call VeilDiaryItems.draw directly.
     */
    private void item(Minecraft minecraft, int id, int meta, int x, int y, int size) {
        if (size <= 0 || x < sideX || x + size > sideX + sideWidth || y + size > itemBottom)
            throw new IllegalStateException("Diary item leaves artwork: " + id + ":" + meta);
        VeilDiaryItems.draw(minecraft, font, items, id, meta, x, y, size);
    }

    /**
     * A 14 px shaft, then five 1 px columns that shrink from y-4..y+5 to y..y+1 to form the head.
     */
    private void arrow(int x, int y) {
        rule(x, y, 14);
        for (int row = 0; row < 5; row++)
            a(x + 10 + row, y - 4 + row, x + 11 + row, y + 5 - row, RULE);
    }

    /**
     * checked routes drawing through label and item, which throw on leaving the panel; unchecked
     * draws directly for the block layout. Each of the nine slots must exist in FACTS under
     * key.slot as "id:meta". Slots sit 1 px inside the grid lines at size cell-2.
     */
    private void recipeGrid(Minecraft minecraft, String key, String title, int x, int y, int cell, int result, boolean checked) {
        if (checked) label(title, x, y, INK);
        else font.b(title, x, y, INK);
        rule(x, y + 10, font.a(title));
        int gridTop = y + 15;
        int grid = cell * 3;
        for (int line = 0; line <= 3; line++) {
            a(x + line * cell, gridTop, x + line * cell + 1, gridTop + grid + 1, RULE);
            a(x, gridTop + line * cell, x + grid + 1, gridTop + line * cell + 1, RULE);
        }
        for (int slot = 0; slot < 9; slot++) {
            String fact = FACTS.getProperty(key + "." + slot);
            String[] values = fact.split(":");
            int slotX = x + slot % 3 * cell + 1;
            int slotY = gridTop + slot / 3 * cell + 1;
            if (checked)
                item(minecraft, Integer.parseInt(values[0]), Integer.parseInt(values[1]), slotX, slotY, cell - 2);
            else
                VeilDiaryItems.draw(minecraft, font, items, Integer.parseInt(values[0]), Integer.parseInt(values[1]), slotX, slotY, cell - 2);
        }
        // The result is 16 to 32 px. Example: sideWidth 111 and cell 16 give grid 48 and 111-48-30
        // = 33, so 32; the unchecked path uses 156 in place of the panel width.
        int resultSize = Math.min(32, Math.max(16, (checked ? sideWidth : 156) - grid - 30));
        arrow(x + grid + 8, gridTop + grid / 2);
        if (checked)
            item(minecraft, result, 0, x + grid + 28, gridTop + (grid - resultSize) / 2, resultSize);
        else
            VeilDiaryItems.draw(minecraft, font, items, result, 0, x + grid + 28, gridTop + (grid - resultSize) / 2, resultSize);
    }

    private void recipe(Minecraft minecraft, String key, String title, int y, int cell, int result) {
        recipeGrid(minecraft, key, title, sideX, y, cell, result, true);
    }

    /**
     * Room for artwork is the panel height minus the caption (9 px per line) and a 6 px gap.
     * Example: 150 px of panel and a 3-line caption leave 150-27-6 = 117, so the grids stack;
     * under 105 they are split across two parts.
     */
    private boolean splitRecipes(int topic) {
        int captionLines = wrap(copy(topic, "caption"), sideWidth).size();
        return sideBottom - captionLines * 9 - 6 - sideTop < 105;
    }

    private void recipes(Minecraft minecraft, int bottom, Leaf leaf) {
        if (splitRecipes(leaf.topic)) {
            // Split mode sizes one grid: the width term keeps 49 px for arrow and result, the
            // height term divides by three rows, and the cell is held between 11 and 20.
            int cell = Math.max(11, Math.min(20, Math.min((sideWidth - 49) / 3, (bottom - sideTop - 16) / 3)));
            // Part 0 shows the minor grid; any later part shows the main grid.
            recipe(minecraft, leaf.part == 0 ? "minor" : "main", leaf.part == 0 ? "Малый пьедестал" : "Главный алтарь", sideTop, cell, leaf.part == 0 ? 99 : 100);
            return;
        }
        // Stacked mode divides the height by six rows and reserves 40 px for both titles. Example:
        // sideWidth 111 and 150 px of height give min(20, 18) = 18. The second grid starts cell*3
        // + 24 lower.
        int cell = Math.max(11, Math.min(20, Math.min((sideWidth - 49) / 3, (bottom - sideTop - 40) / 6)));
        recipe(minecraft, "minor", "Малый пьедестал", sideTop, cell, 99);
        recipe(minecraft, "main", "Главный алтарь", sideTop + cell * 3 + 24, cell, 100);
    }

    private void upgrade(Minecraft minecraft, int level, int bottom) {
        int size = Math.min(48, sideWidth / 3);
        int center = sideX + sideWidth / 2;
        int y = sideTop + 17;
        item(minecraft, level == 2 ? 99 : 101, 0, sideX + 3, y, size);
        item(minecraft, 101, level == 2 ? 0 : 1, sideX + sideWidth - size - 3, y, size);
        arrow(center - 8, y + size / 2);
        centered(level == 2 ? "I" : "II", sideX + 3 + size / 2, y + size + 6);
        centered(level == 2 ? "II" : "III", sideX + sideWidth - 3 - size / 2, y + size + 6);
        // The resource row follows the items but is held at least 27 px above bottom, so the 22 px
        // item stays inside item()'s check.
        int resourceY = Math.min(bottom - 27, y + size + 27);
        int resourceSize = 22;
        if (level == 2) {
            item(minecraft, 266, 0, center - resourceSize - 6, resourceY, resourceSize);
            label("x 4", center + 1, resourceY + 7, INK);
        } else {
            item(minecraft, 264, 0, sideX + 2, resourceY, resourceSize);
            label("x 4", sideX + 29, resourceY + 7, INK);
            item(minecraft, 49, 0, center + 13, resourceY, resourceSize);
            label("x 4", center + 40, resourceY + 7, INK);
        }
    }

    /**
     * The cell size is the preview width divided by the grid diameter, at least 2, and previewSize
     * is then reset to an exact multiple so the lines meet the cells. Example: radius 3 gives
     * diameter 7; min(111, 140) = 111 gives cell 15 and a 105 px grid indented 3 px. A grid taller
     * than bottom throws.
     */
    private void pattern(int level, int bottom) {
        int radius = RitualPattern.radius(level);
        int diameter = radius * 2 + 1;
        int previewSize = Math.min(sideWidth, bottom - sideTop - 10);
        int cell = Math.max(2, previewSize / diameter);
        previewSize = cell * diameter;
        int left = sideX + (sideWidth - previewSize) / 2;
        int top = sideTop + 10;
        centered("Вид сверху", sideX + sideWidth / 2, sideTop);
        if (top + previewSize > bottom)
            throw new IllegalStateException("Diary pattern leaves artwork: " + level);
        int gridColor = 0x55997D4E;
        for (int line = 0; line <= diameter; line++) {
            a(left + line * cell, top, left + line * cell + 1, top + previewSize + 1, gridColor);
            a(left, top + line * cell, left + previewSize + 1, top + line * cell + 1, gridColor);
        }
        for (int dz = -radius; dz <= radius; dz++)
            for (int dx = -radius; dx <= radius; dx++) {
                char marker = RitualPattern.at(level, dx, dz);
                // '.' leaves a cell empty; an 'L' cell of at least 4 px is inset on every side by
                // cell/4, e.g. 3 px for a 15 px cell.
                if (marker == '.') continue;
                int color = patternColor(marker, level, dx, dz);
                int cellX = left + (dx + radius) * cell;
                int cellY = top + (dz + radius) * cell;
                int outline = marker == 'L' && cell >= 4 ? Math.max(1, cell / 4) : 0;
                a(cellX + outline, cellY + outline, cellX + cell - outline, cellY + cell - outline, color);
            }
    }

    /**
     * An 'O' cell takes the '3' colour when its offering tier is 3 and the '2' colour otherwise,
     * including when offeringIndex is negative; any unlisted marker gets the last colour.
     */
    private static int patternColor(char marker, int level, int dx, int dz) {
        if (marker == 'C') return 0xFF4E301C;
        if (marker == 'A') return 0xFF795F3F;
        if (marker == '3') return 0xFFA56C29;
        if (marker == '2') return 0xFF355654;
        if (marker == 'O') {
            int offering = RitualPattern.offeringIndex(dx, dz);
            return offering >= 0 && RitualPattern.offeringTier(offering) == 3 ? 0xFFA56C29 : 0xFF355654;
        }
        return 0xFF325670;
    }

    public void draw(Minecraft minecraft, int index) {
        // With no leaves, index is ignored and a not-yet-studied message is drawn instead.
        if (leaves.isEmpty()) {
            int yPos = textTop;
            for (String line : wrap("Ни один том пока не изучен.", column)) {
                label(line, textX, yPos, INK);
                yPos += 9;
            }
            return;
        }
        Leaf leaf = leaves.get(index);
        int y = textTop;
        String volumeNumeral = leaf.volume == 1 ? "I" : leaf.volume == 2 ? "II" : "III";
        label("Том " + volumeNumeral, textX, textTop - 12, 0x6B5944);
        for (String line : leaf.title) {
            label(line, textX, y, INK);
            y += 10;
        }
        // The rule spans the first title line plus 3 px, capped at the column width.
        rule(textX, y, Math.min(column, font.a(leaf.title.get(0)) + 3));
        y += 8;
        for (String line : leaf.lines) {
            label(line, textX, y, INK);
            y += 9;
        }
        // The footer appears only on part 0, and only when every footer line fits above textBottom
        // after a 10 px gap; otherwise it is dropped whole.
        if (leaf.part == 0) {
            List<String> footer = wrap(copy(leaf.topic, "footer"), column);
            if (y + 10 + footer.size() * 9 <= textBottom) {
                y += 10;
                for (String line : footer) {
                    label(line, textX, y, 0x83613E);
                    y += 9;
                }
            }
        }
        // The caption is bottom-aligned to sideBottom, and itemBottom sits 6 px above its first
        // line, so the artwork gets everything between sideTop and that point.
        List<String> caption = wrap(copy(leaf.topic, "caption"), sideWidth);
        int captionY = sideBottom - caption.size() * 9;
        itemBottom = captionY - 6;
        String kind = copy(leaf.topic, "kind");
        if (kind.equals("recipes"))
            recipes(minecraft, itemBottom, leaf);
        else if (kind.equals("upgrade"))
            upgrade(minecraft, Integer.parseInt(copy(leaf.topic, "level")), itemBottom);
        else if (kind.equals("pattern"))
            pattern(Integer.parseInt(copy(leaf.topic, "level")), itemBottom);
        else {
            // The largest square that fits both the panel width and the height above the caption,
            // centred both ways.
            int side = Math.min(sideWidth, itemBottom - sideTop);
            texture(minecraft, copy(leaf.topic, "art"), sideX + (sideWidth - side) / 2, sideTop + (itemBottom - sideTop - side) / 2, side, side);
        }
        for (String line : caption) {
            centered(line, sideX + sideWidth / 2, captionY);
            captionY += 9;
        }
    }

    /**
     * Собирает заголовок, абзацы, подпись и чертёж темы в блоки заданной ширины.
     */
    public void collectTopicBlocks(Minecraft minecraft, sj font, int topic, int width, boolean showVolumeHeader, List<EntryBlock> out) {
        // Delegates with breakBefore false.
        collectTopicBlocks(minecraft, font, topic, width, showVolumeHeader, false, out);
    }

    public void collectTopicBlocks(final Minecraft game, final sj font, final int topic, final int width,
                                   final boolean showVolumeHeader, final boolean breakBefore, List<EntryBlock> out) {
        // Overwrites the shared font field, so later draw calls use this font too.
        this.font = font;
        final List<String> titleLines = wrap(copy(topic, "title"), width);
        final int vol = topicVolume(topic);
        // Heights are fixed here and captured, so each block's draw must advance exactly this
        // much. Example: with the volume header and a 2-line title, 11 + 20 + 7 = 38.
        final int headH = (showVolumeHeader ? 11 : 0) + titleLines.size() * 10 + 7;
        out.add(new EntryBlock() {
            @Override
            public int height() {
                return headH;
            }

            @Override
            public boolean keepWithNext() {
                return true;
            }

            @Override
            public boolean forceBreakBefore() {
                return breakBefore;
            }

            @Override
            public void draw(int x, int y) {
                int cy = y;
                if (showVolumeHeader) {
                    font.b("Том " + (vol == 1 ? "I" : vol == 2 ? "II" : "III"), x, cy, 0x6B5944);
                    cy += 11;
                }
                for (String l : titleLines) {
                    font.b(l, x, cy, INK);
                    cy += 10;
                }
                // titleLines always has at least one entry because wrap keeps an empty title as
                // one "" line.
                rule(x, cy, Math.min(width, font.a(titleLines.get(0)) + 3));
            }
        });

        // Blank lines ("\n\n") separate paragraph blocks; single newlines stay inside a block as
        // line breaks. Each block is 9 px per line plus 5, and empty lines are skipped in draw but
        // still advance.
        String[] paragraphs = copy(topic, "body").split("\n\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            final List<String> lines = wrap(paragraphs[i], width);
            final int bh = lines.size() * 9 + 5;
            out.add(new EntryBlock() {
                @Override
                public int height() {
                    return bh;
                }

                @Override
                public boolean keepWithNext() {
                    return false;
                }

                @Override
                public boolean forceBreakBefore() {
                    return false;
                }

                @Override
                public void draw(int x, int y) {
                    int cy = y;
                    for (String l : lines) {
                        if (!l.isEmpty())
                            font.b(l, x, cy, INK);
                        cy += 9;
                    }
                }
            });
        }

        String footer = copy(topic, "footer");
        if (!footer.isEmpty()) {
            final List<String> flines = wrap(footer, width);
            // The footer block adds 2 px above and 6 px below its lines.
            final int fh = 2 + flines.size() * 9 + 6;
            out.add(new EntryBlock() {
                @Override
                public int height() {
                    return fh;
                }

                @Override
                public boolean keepWithNext() {
                    return false;
                }

                @Override
                public boolean forceBreakBefore() {
                    return false;
                }

                @Override
                public void draw(int x, int y) {
                    int cy = y + 2;
                    for (String l : flines) {
                        font.b(l, x, cy, 0x83613E);
                        cy += 9;
                    }
                }
            });
        }

        final List<String> caption = wrap(copy(topic, "caption"), width);
        final int captionH = caption.size() * 9;
        String kind = copy(topic, "kind");
        if (kind.equals("recipes")) {
            // 138 is the 71 and 67 px advances between the two 16 px grids in draw, followed by
            // the caption and 2 px.
            final int visH = 138 + captionH + 2;
            out.add(new EntryBlock() {
                @Override
                public int height() {
                    return visH;
                }

                @Override
                public boolean keepWithNext() {
                    return false;
                }

                @Override
                public boolean forceBreakBefore() {
                    return false;
                }

                @Override
                public void draw(int x, int y) {
                    int cy = y;
                    recipeGrid(game, "minor", "Малый пьедестал", x, cy, 16, 99, false);
                    cy += 71;
                    recipeGrid(game, "main", "Главный алтарь", x, cy, 16, 100, false);
                    cy += 67;
                    for (String l : caption) {
                        font.b(l, x + (width - font.a(l)) / 2, cy, INK);
                        cy += 9;
                    }
                }
            });
        } else if (kind.equals("upgrade")) {
            final int level = Integer.parseInt(copy(topic, "level"));
            // 80 matches draw: the 38 px items, a 16 px gap to the resource row, the 18 px
            // resources and 8 px before the caption.
            final int upgradeH = 80 + captionH + 2;
            out.add(new EntryBlock() {
                @Override
                public int height() {
                    return upgradeH;
                }

                @Override
                public boolean keepWithNext() {
                    return false;
                }

                @Override
                public boolean forceBreakBefore() {
                    return false;
                }

                @Override
                public void draw(int x, int y) {
                    int cy = y;
                    int size = 38;
                    int center = x + width / 2;
                    VeilDiaryItems.draw(game, font, items, level == 2 ? 99 : 101, 0, x + 10, cy, size);
                    VeilDiaryItems.draw(game, font, items, 101, level == 2 ? 0 : 1, x + width - 10 - size, cy, size);
                    arrow(center - 7, cy + size / 2);
                    String left = level == 2 ? "I" : "II";
                    String right = level == 2 ? "II" : "III";
                    font.b(left, x + 10 + (size - font.a(left)) / 2, cy + size + 4, INK);
                    font.b(right, x + width - 10 - size + (size - font.a(right)) / 2, cy + size + 4, INK);
                    int resourceY = cy + size + 16;
                    int resourceSize = 18;
                    if (level == 2) {
                        VeilDiaryItems.draw(game, font, items, 266, 0, center - resourceSize - 4, resourceY, resourceSize);
                        font.b("x 4", center + 2, resourceY + 5, INK);
                    } else {
                        VeilDiaryItems.draw(game, font, items, 264, 0, x + 12, resourceY, resourceSize);
                        font.b("x 4", x + 34, resourceY + 5, INK);
                        VeilDiaryItems.draw(game, font, items, 49, 0, center + 8, resourceY, resourceSize);
                        font.b("x 4", center + 30, resourceY + 5, INK);
                    }
                    int captionY = resourceY + resourceSize + 8;
                    for (String l : caption) {
                        font.b(l, x + (width - font.a(l)) / 2, captionY, INK);
                        captionY += 9;
                    }
                }
            });
        } else if (kind.equals("pattern")) {
            final int level = Integer.parseInt(copy(topic, "level"));
            final int radius = RitualPattern.radius(level);
            final int diameter = radius * 2 + 1;
            // Cells are capped by level (13, 8, or 5 for any other level) and by the width minus 4
            // over the diameter, with a floor of 2. Example: width 120 and radius 4 give 116/9 =
            // 12, so level 1 uses 12 and a 108 px grid.
            final int cell = Math.max(2, Math.min(level == 1 ? 13 : level == 2 ? 8 : 5, (width - 4) / diameter));
            final int size = diameter * cell;
            final int patternH = 10 + size + 7 + captionH + 2;
            out.add(new EntryBlock() {
                @Override
                public int height() {
                    return patternH;
                }

                @Override
                public boolean keepWithNext() {
                    return false;
                }

                @Override
                public boolean forceBreakBefore() {
                    return false;
                }

                @Override
                public void draw(int x, int y) {
                    int cy = y;
                    String h = "Вид сверху";
                    font.b(h, x + (width - font.a(h)) / 2, cy, INK);
                    cy += 10;
                    int left = x + (width - size) / 2;
                    for (int line = 0; line <= diameter; line++) {
                        a(left + line * cell, cy, left + line * cell + 1, cy + size + 1, 0x55997D4E);
                        a(left, cy + line * cell, left + size + 1, cy + line * cell + 1, 0x55997D4E);
                    }
                    for (int dz = -radius; dz <= radius; dz++)
                        for (int dx = -radius; dx <= radius; dx++) {
                            char marker = RitualPattern.at(level, dx, dz);
                            if (marker == '.') continue;
                            int color = patternColor(marker, level, dx, dz);
                            int cellX = left + (dx + radius) * cell;
                            int cellY = cy + (dz + radius) * cell;
                            int outline = marker == 'L' && cell >= 4 ? Math.max(1, cell / 4) : 0;
                            a(cellX + outline, cellY + outline, cellX + cell - outline, cellY + cell - outline, color);
                        }
                    int captionY = cy + size + 7;
                    for (String l : caption) {
                        font.b(l, x + (width - font.a(l)) / 2, captionY, INK);
                        captionY += 9;
                    }
                }
            });
        } else {
            // The art square is capped at 108 px and 12 px narrower than the block; its height is
            // the square, a 6 px gap, the caption and 2 px.
            final int w = Math.min(108, width - 12);
            final String artName = copy(topic, "art");
            final int artH = w + 6 + captionH + 2;
            out.add(new EntryBlock() {
                @Override
                public int height() {
                    return artH;
                }

                @Override
                public boolean keepWithNext() {
                    return false;
                }

                @Override
                public boolean forceBreakBefore() {
                    return false;
                }

                @Override
                public void draw(int x, int y) {
                    int cy = y;
                    texture(game, artName, x + (width - w) / 2, cy, w, w);
                    int captionY = cy + w + 6;
                    for (String l : caption) {
                        font.b(l, x + (width - font.a(l)) / 2, captionY, INK);
                        captionY += 9;
                    }
                }
            });
        }
    }

    /**
     * Topics are included only when partsOf is non-zero, so the result depends on the leaves from
     * the latest layout. Every included topic after the first asks for a break before its heading
     * block.
     */
    public void collectVolumeBlocks(final Minecraft minecraft, final sj font, final int volume, final int width, List<EntryBlock> out) {
        this.font = font;
        final String volumeNumeral = volume == 1 ? "I" : volume == 2 ? "II" : "III";
        final String header = "Том печатей " + volumeNumeral;
        out.add(new EntryBlock() {
            @Override
            public int height() {
                return 20;
            }

            @Override
            public boolean keepWithNext() {
                return true;
            }

            @Override
            public boolean forceBreakBefore() {
                return false;
            }

            @Override
            public void draw(int x, int y) {
                font.b(header, x, y, INK);
                rule(x, y + 10, Math.min(width, font.a(header) + 4));
            }
        });
        int count = Integer.parseInt(COPY.getProperty("count"));
        boolean emptyVolume = true;
        for (int topic = 1; topic <= count; topic++)
            if (topicVolume(topic) == volume && partsOf(topic) != 0) {
                collectTopicBlocks(minecraft, font, topic, width, false, !emptyVolume, out);
                emptyVolume = false;
            }
        if (emptyVolume) {
            final List<String> msg = wrap("Этот том пока не изучен.", width);
            out.add(new EntryBlock() {
                @Override
                public int height() {
                    // Height follows the wrapped message at 9 px per line plus 4 px.
                    return msg.size() * 9 + 4;
                }

                @Override
                public boolean keepWithNext() {
                    return false;
                }

                @Override
                public boolean forceBreakBefore() {
                    return false;
                }

                @Override
                public void draw(int x, int y) {
                    for (String l : msg) {
                        font.b(l, x, y, INK);
                        y += 9;
                    }
                }
            });
        }
    }

    /**
     * Draws every block of one topic in sequence, with the volume header and no page breaks, and
     * returns the summed block heights.
     */
    public int drawRightPage(Minecraft minecraft, sj font, int topic, int x, int y, int width) {
        List<EntryBlock> blocks = new ArrayList<EntryBlock>();
        collectTopicBlocks(minecraft, font, topic, width, true, false, blocks);
        int cy = y;
        for (EntryBlock b : blocks) {
            b.draw(x, cy);
            cy += b.height();
        }
        return cy - y;
    }

    /**
     * Same stacking for a whole volume; the return value is the volume's total height in pixels.
     */
    public int drawVolumeRightPage(Minecraft minecraft, sj font, int volume, int x, int y, int width) {
        List<EntryBlock> blocks = new ArrayList<EntryBlock>();
        collectVolumeBlocks(minecraft, font, volume, width, blocks);
        int cy = y;
        for (EntryBlock b : blocks) {
            b.draw(x, cy);
            cy += b.height();
        }
        return cy - y;
    }
}
