// Ids of the mod's items outside the story range: the three seals, one for each tome.
package veil.items;

public final class ItemIds {
    private ItemIds() {
    }

    public static boolean seal(int id) {
        return id >= 2001 && id <= 2003;
    }
}
