// The fishing use key; VeilNotesClient treats it like the right mouse button while it is held.
package unnamed;

import org.lwjgl.input.Keyboard;

public final class VeilFishingClient {
    public static final ki USE = new ki("Использовать", Keyboard.KEY_F);

    private VeilFishingClient() {
    }
}
