/*
 * Checks the journal protocol end to end in server mode. Each scenario puts a story item in slot
 * 0, clicks it, feeds prefixed lines over the player's connection, and inspects the opened screen,
 * the lines sent back and the first string the notice draws. The cases cover opening the diary,
 * saving and closing a reader, and the lines that must be refused or ignored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

class VeilJournalClientTest {
    /**
     * Every journal line in these tests carries this prefix.
     */
    private static final String P = "\u00a70VD1|";

    /** A server world with a pending right-click on the given story item. */
    private static Minecraft asked(int item) {
        // A right click with button 1 must be taken, leaving a request pending.
        Minecraft client = Host.client(true);
        client.h.c.a(0, new iz(item, 1, 0));
        VeilNotesClient.tick(client);
        assertTrue(VeilNotesClient.click(client, 1));
        return client;
    }

    private static void send(Minecraft client, String... lines) {
        // receive must claim every prefixed line, whether or not it changes anything.
        for (String line : lines) assertTrue(VeilNotesClient.receive(((tk) client.h).bN, P + line));
    }

    /**
     * Returns null when render draws nothing.
     */
    private static String notice(Minecraft client) throws Exception {
        Host.window();
        client.q.drawn.clear();
        VeilJournalClient.render(client);
        return client.q.drawn.isEmpty() ? null : client.q.drawn.get(0);
    }

    @Test
    void journalLinesOpenTheDiaryAndSavedNotesGetTheirNotice() throws Exception {
        Minecraft client = asked(512);
        // Item 512 is tome 2, so the diary opens past the entries page at volume 2's leaves.
        send(client, "B|3fa9|512|3|7", "E|3fa9|1", "E|3fa9|4", "O|3fa9");
        GuiVeilNote diary = (GuiVeilNote) client.r;
        assertTrue(diary.diary());
        assertTrue(diary.leaf() > 0, "opens at the second volume");
        client.a((da) null);

        client = asked(523);
        send(client, "N|77|0|523");
        // Enter in the reader closes it and sends C with the token.
        client.r.key('\r', Keyboard.KEY_RETURN);
        assertNull(client.r);
        assertTrue(Host.out().contains("sent: /vd1|C|77"));
        send(client, "A|77|1");
        assertEquals("Записка добавлена в дневник", notice(client));
    }

    @Test
    void renderDrawsTheNoticeAndHandsTheHotbarToTheBridge() throws Exception {
        Minecraft client = Host.client(true);
        VeilNotesClient.tick(client);
        send(client, "T|2");
        System.setProperty("veil.android.touch", "true");
        try {
            assertEquals("Том изучен и добавлен в дневник", notice(client));
        } finally {
            System.clearProperty("veil.android.touch");
        }
        assertTrue(Host.out().contains("launcher: 5645494c [3, 0, 0, 123, 219, 180, 20, 427, 240]"));
        assertTrue(Host.out().contains("sound: veil.note.added"));
    }

    @Test
    void tokensVolumesAndEntryOrder() {
        // A one-character token, upper-case hex and a 33-character token are all refused, so no
        // reader opens.
        for (String token : new String[] {"a", "3FA9", "0123456789abcdef0123456789abcdef0"}) {
            Minecraft client = asked(523);
            send(client, "N|" + token + "|0|523");
            assertNull(client.r, token);
        }
        Minecraft client = asked(512);
        // Mask 5 is binary 101, volumes 1 and 3, so tome 512 (volume 2) is not learned and the
        // diary does not open.
        send(client, "B|ab|512|5", "O|ab");
        assertNull(client.r, "volume bit off");
        // Descending entries, a repeated entry and 9, beyond the six note numbers, each stop the
        // diary from opening.
        for (String[] entries : new String[][] {{"4", "2"}, {"3", "3"}, {"9"}}) {
            client = asked(507);
            ArrayList<String> lines = new ArrayList<String>(Arrays.asList("B|ab|507|0"));
            for (String entry : entries) lines.add("E|ab|" + entry);
            lines.add("O|ab");
            send(client, lines.toArray(new String[0]));
            assertNull(client.r, Arrays.toString(entries));
        }
    }

    @Test
    void longLinesOtherConnectionsAndNewWorldsAreIgnored() throws Exception {
        Minecraft client = asked(507);
        char[] pad = new char[120];
        Arrays.fill(pad, '0');
        send(client, "B|ab|507|0|" + new String(pad));
        send(client, "O|ab");
        assertNull(client.r, "over 120 characters");
        client = asked(507);
        assertTrue(VeilNotesClient.receive(new nb(), P + "B|ab|507|0"));
        send(client, "O|ab");
        assertNull(client.r, "other connection");
        client = asked(507);
        // The G line arrives, then the world is replaced. tick must drop both the open request and
        // the notice.
        send(client, "B|ab|507|0", "G|3");
        client.f = new fd(true);
        VeilJournalClient.tick(client);
        send(client, "O|ab");
        assertNull(client.r, "new world");
        assertNull(notice(client));
    }

    @Test
    void answersOnlyForTheWaitingTokenAndKnownNumbers() throws Exception {
        Minecraft client = asked(523);
        send(client, "N|77|0|523");
        client.a((da) null);
        assertTrue(Host.out().contains("sent: /vd1|X|77"));
        // The A line comes after the reader was closed with X, and 88 and 99 match nothing, so no
        // notice appears. G|6 then names a known note number.
        send(client, "A|77|1", "F|88", "G|99");
        assertNull(notice(client));
        send(client, "G|6");
        assertEquals("Записка добавлена в дневник", notice(client));
    }
}
