// Checks the game folder before launch: it must exist as a directory.
package unnamed;

import java.io.File;
import java.io.IOException;

public final class VeilAssets {
    private VeilAssets() {
    }

    public static void verify(File root) throws IOException {
        if (!root.isDirectory()) throw new IOException("Нет папки игры: " + root);
    }
}
