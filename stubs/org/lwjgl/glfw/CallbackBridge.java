// Stand-in of the game host (not the real mobile launcher): prints what the mod tells it.
package org.lwjgl.glfw;

public final class CallbackBridge {
    private CallbackBridge() {
    }

    public static Boolean nativeNotifyLauncher(int kind, int[] values) {
        System.out.println("launcher: " + Integer.toHexString(kind) + " " + java.util.Arrays.toString(values));
        return Boolean.TRUE;
    }
}
