/*
 * Ids of the story items. Notes 520.. carry catalog numbers 1..NOTES; sealed letters 530.. turn
 * into the note of the same number when opened; 511..513 are the three tomes and 507 the diary.
 */
package veil.notes;

public final class NoteCatalog {
    public static final int DIARY = 507;
    public static final int NOTES = 6;
    private static final int FIRST_NOTE = 520;
    private static final int FIRST_SEALED = 530;
    private static final int FIRST_TOME = 511;

    private NoteCatalog() {
    }

    public static boolean story(int id, int damage) {
        return damage == 0 && (id == DIARY || volume(id) > 0 || number(id) > 0 || number(id - FIRST_SEALED + FIRST_NOTE) > 0);
    }

    public static int opened(int id) {
        return id >= FIRST_SEALED && id < FIRST_SEALED + NOTES ? id - FIRST_SEALED + FIRST_NOTE : id;
    }

    public static int number(int itemId) {
        return itemId >= FIRST_NOTE && itemId < FIRST_NOTE + NOTES ? itemId - FIRST_NOTE + 1 : 0;
    }

    public static int itemForNumber(int number) {
        return number >= 1 && number <= NOTES ? FIRST_NOTE + number - 1 : 0;
    }

    public static int volume(int itemId) {
        return itemId >= FIRST_TOME && itemId < FIRST_TOME + 3 ? itemId - FIRST_TOME + 1 : 0;
    }
}
