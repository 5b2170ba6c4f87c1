/*
 * Checks the client hooks for story items: which item ids are hidden from recipe lists, that
 * crafting with a note is refused, and what a right click opens, locally and in server mode. A
 * server click waits for a matching confirmation, and the pending request lapses on a slot change,
 * an open screen or the deadline.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class VeilNotesClientTest {
    @Test
    void recipeListDropsHiddenItemsAndCraftingRefusesNotes() {
        Object other = "группа";
        // Of the five elements, ids 150 and 339 with damage 1 are dropped, and the string stays in
        // its place between the kept items.
        ArrayList<Object> kept = VeilNotesClient.visible(new ArrayList<Object>(Arrays.asList(
                new iz(150, 1, 0), new iz(1, 1, 0), other, new iz(339, 1, 0), new iz(339, 1, 1))));
        assertEquals(3, kept.size());
        assertSame(other, kept.get(1));
        // A note id, 522, anywhere in the grid refuses the craft.
        assertTrue(VeilNotesClient.blocksCraft(new mq(new iz(1, 1, 0), null, new iz(522, 1, 0))));
        assertFalse(VeilNotesClient.blocksCraft(new mq(new iz(1, 1, 0), null)));
    }

    @Test
    void hiddenRanges() {
        // Ids on both sides of each hidden range edge, plus a seal and a fish. Id 339 is shown
        // only with damage 0.
        int[] hidden = {97, 255, 500, 1999, 349, 350, 2001, 2010};
        int[] shown = {96, 256, 499, 2000, 348, 351, 339};
        for (int id : hidden) assertTrue(VeilNotesClient.hidden(new iz(id, 1, 0)), "" + id);
        for (int id : shown) assertFalse(VeilNotesClient.hidden(new iz(id, 1, 0)), "" + id);
        assertTrue(VeilNotesClient.hidden(new iz(339, 1, 2)));
    }

    @Test
    void localClickOpensTheNoteAndTheMobileDiary() {
        Minecraft client = Host.client(false);
        client.h.c.a(0, new iz(543, 1, 0));
        VeilNotesClient.tick(client);
        // The click is not taken, and the slot still holds 543.
        assertFalse(VeilNotesClient.click(client, 1), "the reinforcing item is no letter");
        assertEquals(543, client.h.c.b().c);
        client.h.c.a(0, new iz(531, 1, 0));
        // Sealed letter 531 opens and its slot becomes note 521, since opened(531) = 531 - 530 +
        // 520.
        assertTrue(VeilNotesClient.click(client, 1));
        assertTrue(client.r instanceof GuiVeilNote);
        assertEquals(521, client.h.c.b().c);
        client.a((da) null);
        VeilNotesClient.tick(client);
        // With veil.mobile set, item 507 opens the diary screen.
        System.setProperty("veil.mobile", "true");
        try {
            client.h.c.a(0, new iz(507, 1, 0));
            assertTrue(VeilNotesClient.click(client, 1));
            assertTrue(((GuiVeilNote) client.r).diary());
        } finally {
            System.clearProperty("veil.mobile");
        }
    }

    @Test
    void localClickShowsTheDiaryAndATomesVolume() throws Exception {
        Host.window();
        Minecraft client = Host.client(false);
        client.h.c.a(0, new iz(507, 1, 0));
        VeilNotesClient.tick(client);
        assertTrue(VeilNotesClient.click(client, 1));
        client.r.draw(0, 0);
        // An empty diary draws its title, the no-entries line, a blank line, zero kills and both
        // arrows.
        assertEquals(Arrays.asList("Дневник", "Записей пока нет.", "", "Убито врагов: 0", "<", ">"), client.q.drawn);
        client.a((da) null);
        VeilNotesClient.tick(client);
        client.h.c.a(0, new iz(511, 1, 0));
        client.q.drawn.clear();
        assertTrue(VeilNotesClient.click(client, 1));
        client.r.draw(0, 0);
        // For tome 511 the left title comes first, then the right page repeats the title before
        // its first topic.
        assertEquals(Arrays.asList("Том печатей I", "Том печатей I", "Алтари"), client.q.drawn.subList(0, 3));
    }

    private static Minecraft pending() {
        // Server mode: the click sends a use line and waits for an answer instead of opening the
        // screen.
        Minecraft client = Host.client(true);
        client.h.c.a(0, new iz(520, 1, 0));
        VeilNotesClient.tick(client);
        assertTrue(VeilNotesClient.click(client, 1));
        return client;
    }

    @Test
    void serverClickWaitsForTheMatchingConfirmation() {
        Minecraft client = pending();
        assertTrue(Host.out().contains("sent: use slot 0 item 520"));
        // A status other than 0 leaves the screen closed, and the matching 0 answer opens it.
        // Plain chat is not claimed.
        assertTrue(VeilNotesClient.receive(((tk) client.h).bN, "\u00a70VN2|1|520"));
        assertNull(client.r);
        assertTrue(VeilNotesClient.receive(((tk) client.h).bN, "\u00a70VN2|0|520"));
        assertTrue(client.r instanceof GuiVeilNote);
        assertFalse(VeilNotesClient.receive(((tk) client.h).bN, "просто чат"));
    }

    @Test
    void pendingRequestLapses() throws Exception {
        Minecraft client = pending();
        // The slot changes during a tick and then changes back, yet the later answer is still
        // dropped.
        client.h.c.c = 1;
        VeilNotesClient.tick(client);
        client.h.c.c = 0;
        VeilNotesClient.receive(((tk) client.h).bN, "\u00a70VN2|0|520");
        assertNull(client.r, "slot change");

        client = pending();
        // A screen was open at the tick, so accept refuses even after it is cleared.
        client.a(new da());
        VeilNotesClient.tick(client);
        client.r = null;
        assertFalse(VeilNotesClient.accept(((tk) client.h).bN, 520, 0, true), "screen open");

        client = pending();
        // Waits 5.1 s, past the pending request's deadline.
        Thread.sleep(5100);
        VeilNotesClient.receive(((tk) client.h).bN, "\u00a70VN2|0|520");
        assertNull(client.r, "deadline");
    }

    @Test
    void rejectionAndAcceptKeepTheRequestWhenTheyShould() {
        Minecraft client = pending();
        nb connection = ((tk) client.h).bN;
        // A rejection on another connection leaves the request standing. accept with false keeps
        // it, accept with true uses it up, and the third call is refused.
        VeilNotesClient.rejected(new nb());
        assertTrue(VeilNotesClient.accept(connection, 520, 0, false));
        assertTrue(VeilNotesClient.accept(connection, 520, -1, true));
        assertFalse(VeilNotesClient.accept(connection, 520, -1, true));
    }
}
