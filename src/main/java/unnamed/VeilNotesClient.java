/*
 * Keeps story notes and certain item ids out of recipe lists and crafting, and opens a note when
 * the player right-clicks one. On a world whose f.B flag is false, the note screen opens at once.
 * Otherwise click stores a pending request (slot index, expected page id, a 5000 ms deadline, and
 * the current world, player and connection) and sends the use through client.c. The screen opens
 * only when receive gets a matching VN2 message; accept checks other confirmations against the
 * same request.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import veil.fishing.FishItems;
import veil.items.ItemIds;
import veil.notes.NoteCatalog;

public final class VeilNotesClient {
    /**
     * Snapshot taken when the request is made. receive and accept refuse to act once the live
     * world, player or connection differs from it.
     */
    private static Minecraft pendingClient;
    private static fd pendingWorld;
    private static dc pendingPlayer;
    private static nb pendingConnection;

    /**
     * Slot index the request was made from; -1 means nothing is pending.
     */
    private static int pendingSlot = -1;
    private static int pendingId;
    private static long pendingDeadline;
    /**
     * Set by each click that acts and by closed. tick clears it only when neither the right mouse
     * button nor the USE key is down, so a held input cannot fire twice.
     */
    private static boolean released;

    private VeilNotesClient() {
    }

    public static boolean story(iz item) {
        return item != null && NoteCatalog.story(item.c, item.i());
    }

    public static boolean hidden(iz item) {
        if (item == null) return false;
        int id = item.c;
        // Example: id 150 lies in 97..255 and is hidden, while id 339 is hidden only when i() is
        // non-zero.
        return
            story(item)
            || (id == 339 && item.i() != 0)
            || id == 349
            || id == 350
            || id >= 97 && id < 256
            || id >= 500 && id < 2000
            || ItemIds.seal(id)
            || FishItems.fish(id);
    }

    public static boolean blocksCraft(mq inventory) {
        // One story item in any slot blocks the craft; an empty inventory returns false.
        for (int index = 0; index < inventory.a(); index++)
            if (story(inventory.f_(index))) return true;
        return false;
    }

    public static ArrayList visible(ArrayList recipes) {
        ArrayList visible = new ArrayList();
        for (Object raw : recipes) {
            // Entries that are not iz instances are always kept.
            if (raw instanceof iz && hidden((iz)raw)) continue;
            visible.add(raw);
        }
        return visible;
    }

    public static void tick(Minecraft client) {
        VeilJournalClient.tick(client);
        VeilMagicCompass.tick(client);
        // Only a tk player yields a connection; any other player compares as null.
        nb connection = client.h instanceof tk
            ? ((tk) client.h).bN : null;
        // A change of world, player or connection drops any pending request
        if (pendingWorld != client.f || pendingPlayer != client.h
            || pendingConnection != connection) {
            pendingSlot = -1;
            released = false;
            pendingWorld = client.f;
            pendingPlayer = client.h;
            pendingConnection = connection;
        }
        pendingClient = client;
        boolean held =
               (Mouse.isCreated() && Mouse.isButtonDown(1))
            || (Keyboard.isCreated()
                && VeilFishingClient.USE.b > 0
                && Keyboard.isKeyDown(VeilFishingClient.USE.b));
        if (!held) released = false;
        // With no player, with be set, or with Y not positive, the request is dropped before the
        // slot and deadline checks run.
        if (client.h == null || client.h.be || client.h.Y <= 0) {
            pendingSlot = -1;
            return;
        }
        // The request also lapses if the selected slot changes, the deadline passes or client.r
        // becomes non-null.
        if (pendingSlot >= 0
            && (client.h.c.c != pendingSlot
                || System.currentTimeMillis() > pendingDeadline
                || client.r != null))
            pendingSlot = -1;
    }

    public static boolean click(Minecraft client, int button) {
        if (VeilLanternClient.use(client, button)) return true;
        if (button != 1
            || client.h == null
            || client.f == null
            || client.r != null) return false;

        iz item = client.h.c.b();
        if (!story(item)) return false;
        // Returning true swallows the click without a second request while one is pending or the
        // input is still held.
        if (released || pendingSlot >= 0) return true;
        if (item.a != 1) return true;
        released = true;

        if (!client.f.B) {
            int displayId =
                NoteCatalog.opened(item.c);
            // If the catalog maps the id to a different one, the selected slot is replaced by a
            // new item of that id before the screen opens.
            if (displayId != item.c)
                client.h.c.a(client.h.c.c,
                    new iz(displayId, 1, 0));
            // Id 507 with the veil.mobile system property set opens the diary form with an empty
            // list.
            if (displayId == NoteCatalog.DIARY
                && Boolean.getBoolean("veil.mobile"))
                client.a(
                    GuiVeilNote.diary(
                        Collections.emptyList()));
            else
                client.a(
                    new GuiVeilNote(displayId));
            return true;
        }

        // Remote world: wait for the server to confirm before opening the note
        pendingClient = client;
        pendingWorld = client.f;
        pendingPlayer = client.h;
        pendingConnection = client.h instanceof tk
            ? ((tk) client.h).bN : null;
        pendingSlot = client.h.c.c;
        pendingId = NoteCatalog.opened(item.c);
        pendingDeadline = System.currentTimeMillis() + 5000L;
        client.c
            .a(client.h, client.f, item);
        return true;
    }

    public static boolean receive(
        nb connection, String message) {
        if (VeilJournalClient.receive(
            pendingClient, connection, message))
            return true;
        if (VeilMagicCompass.receive(
            pendingClient, connection, message))
            return true;
        // Journal and compass messages are handled first. Anything else lacking the six-character
        // VN2 prefix goes back to the caller as unhandled.
        if (!message.startsWith("\u00a70VN2|")) return false;
        // From here on, a VN2 message is always consumed, even when it is stale or does not match.
        if (pendingClient == null
            || connection != pendingConnection
            || pendingSlot < 0
            || pendingClient.f != pendingWorld
            || pendingClient.h != pendingPlayer
            || pendingPlayer == null
            || pendingPlayer.be
            || pendingPlayer.Y <= 0
            || pendingClient.r != null
            || System.currentTimeMillis() > pendingDeadline)
            return true;
        String[] parts =
            message.substring(6).split("\\|", -1);
        try {
            if (parts.length != 2
                || Integer.parseInt(parts[0]) != pendingSlot
                || Integer.parseInt(parts[1]) != pendingId)
                return true;
            iz item = pendingPlayer.c.b();
            if (pendingPlayer.c.c != pendingSlot
                || !story(item)
                || item.a != 1
                || item.c != pendingId
                || item.i() != 0) return true;
            // Clearing before opening makes each request single use.
            pendingSlot = -1;
            pendingClient.a(new GuiVeilNote(pendingId));
        } catch (NumberFormatException ignored) { }
        return true;
    }

    public static void closed() {
        // The input must be let go before another note can be requested.
        released = true;
        pendingSlot = -1;
    }

    public static void rejected(nb connection) {
        // A rejection on another connection leaves the request intact.
        if (connection == pendingConnection) pendingSlot = -1;
    }

    public static boolean accept(
        nb connection,
        int page,
        int slot,
        boolean clear) {
        if (pendingClient == null
            || connection != pendingConnection
            || pendingSlot < 0
            || pendingId != page
            || slot >= 0 && slot != pendingSlot
            || pendingClient.f != pendingWorld
            || pendingClient.h != pendingPlayer
            || pendingPlayer == null
            || pendingPlayer.be
            || pendingPlayer.Y <= 0
            || pendingClient.r != null
            || System.currentTimeMillis() > pendingDeadline)
            return false;
        iz item = pendingPlayer.c.b();
        if (pendingPlayer.c.c != pendingSlot
            || item == null
            || item.a != 1
            || item.c != page
            || item.i() != 0) return false;
        // With clear false the request stays pending, so a later receive or accept can still
        // complete it.
        if (clear) pendingSlot = -1;
        return true;
    }

    public static boolean populate(js data) {
        // Always returns false without reading data.
        return false;
    }
}
