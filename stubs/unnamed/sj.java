// Stand-in of the game host (not the real game client): plain behaviour so the mod can run.
package unnamed;

/** Font: 6 px a character, a box per character; remembers the strings drawn. */
public class sj {
    public final java.util.List<String> drawn = new java.util.ArrayList<String>();

    public int a(String text) {
        return text.length() * 6;
    }

    public void a(String text, int x, int y, int color) {
        boxes(text, x + 1, y + 1, 0xFF000000 | (color & 0xFCFCFC) >> 2);
        b(text, x, y, color);
    }

    public void b(String text, int x, int y, int color) {
        drawn.add(text);
        boxes(text, x, y, color);
    }

    private static void boxes(String text, int x, int y, int color) {
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) != 0x20)
                ub.fill(x + i * 6, y, x + i * 6 + 5, y + 7, 0xFF000000 | color);
    }
}
