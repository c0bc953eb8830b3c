package filter;

/**
 * The filters of the bookcase menu, in menu order: special, sub-category, age, new. Each is held as
 * an int, its ordinal plus one (0: none).
 */
public final class FilterTypes {

    private FilterTypes() {
    }

    /** The first count filters, in menu order. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    private static final String[] LABELS = {"主題特輯", "分類", "年齡", "最新"};
    private static final String[] KEYS = {"special", "subcategory", "age", "new"};

    /** The name the menu shows for the filter. */
    public static String label(int filter) {
        return LABELS[ordinal(filter)];
    }

    /** The key under which the menu saves the filter chosen last. */
    public static String key(int filter) {
        return KEYS[ordinal(filter)];
    }

    /** The position of the filter in menu order. */
    public static int ordinal(int filter) {
        return filter - 1;
    }
}
