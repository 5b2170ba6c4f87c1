// Nothing in the project says what the lantern acts on, so its use consumes no click.
package unnamed;

import net.minecraft.client.Minecraft;

public final class VeilLanternClient {
    private VeilLanternClient() {
    }

    public static boolean use(Minecraft client, int button) {
        return false;
    }
}
