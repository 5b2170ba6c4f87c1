// Ids of the fish the mod's fishing adds.
package veil.fishing;

public final class FishItems {
    private FishItems() {
    }

    public static boolean fish(int id) {
        return id >= 2010 && id <= 2013;
    }
}
