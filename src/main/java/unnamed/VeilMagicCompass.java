// Nothing in the project says what the compass acts on, so its tick does nothing and it consumes no line.
package unnamed;

import net.minecraft.client.Minecraft;

public final class VeilMagicCompass {
    private VeilMagicCompass() {
    }

    public static void tick(Minecraft client) {
    }

    public static boolean receive(Minecraft client, nb connection, String message) {
        return false;
    }
}
