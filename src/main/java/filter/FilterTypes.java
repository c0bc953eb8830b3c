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

    /** The position of the filter in menu order. */
    public static int ordinal(int filter) {
        return filter - 1;
    }
}
