/*
 * The ritual square seen from above for levels 1 to 3: C the main altar in the middle, O the eight
 * offering spots around it (tier 2 on the sides, 3 on the corners), one ring of pedestals at
 * distance 3 (A at level 1, the digit of the level above it), A pedestals at 5 and 7 for the outer
 * rings of levels 2 and 3, and L lanterns on the corners and edge middles of the border.
 */
package veil.ritual;

public final class RitualPattern {
    private static final int[][] OFFERINGS = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};

    private RitualPattern() {
    }

    public static int radius(int level) {
        if (level < 1 || level > 3) throw new IllegalArgumentException("Ritual level: " + level);
        return level == 1 ? 4 : level == 2 ? 6 : 10;
    }

    public static char at(int level, int dx, int dz) {
        int radius = radius(level);
        int ring = Math.max(Math.abs(dx), Math.abs(dz));
        boolean axis = dx == 0 || dz == 0 || Math.abs(dx) == Math.abs(dz);
        if (ring > radius) return '.';
        if (ring == 0) return 'C';
        if (offeringIndex(dx, dz) >= 0) return 'O';
        if (ring == radius && axis) return 'L';
        if (ring == 3 && axis) return level == 1 ? 'A' : (char) ('0' + level);
        if ((ring == 5 || ring == 7) && ring < radius && axis && (ring - 3) / 2 < level) return 'A';
        return '.';
    }

    public static int offeringIndex(int dx, int dz) {
        for (int index = 0; index < OFFERINGS.length; index++)
            if (OFFERINGS[index][0] == dx && OFFERINGS[index][1] == dz) return index;
        return -1;
    }

    public static int offeringTier(int index) {
        return index % 2 == 0 ? 2 : 3;
    }
}
