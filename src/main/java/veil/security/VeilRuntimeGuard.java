/*
 * Guard of the mobile runtime. Only a genuine mobile runtime of this product may pass it, and none
 * can be checked from these files, so it refuses every runtime: nothing passes it.
 */
package veil.security;

import java.io.File;

public final class VeilRuntimeGuard {
    private VeilRuntimeGuard() {
    }

    public static void verifyMobileRuntime(File root) {
        throw new SecurityException("Среда выполнения не подтверждена: " + root);
    }

    public static void startWatchdog(File root, boolean mobile) {
        verifyMobileRuntime(root);
    }
}
