// Plays the sound of an entry added to the diary through the host.
package unnamed;

import net.minecraft.client.Minecraft;

public final class VeilNoteSounds {
    private VeilNoteSounds() {
    }

    public static void added(Minecraft client) {
        client.B.a("veil.note.added", 1.0F, 1.0F);
    }
}
