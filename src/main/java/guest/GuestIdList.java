package guest;

import java.util.ArrayList;
import java.util.List;

/**
 * The content ids open to the current guest account, as the bookcase last read them.
 */
public final class GuestIdList {
    private static List<String> ids = new ArrayList<String>();

    private GuestIdList() {
    }

    public static List<String> getIds() {
        return ids;
    }

    public static void setIds(ArrayList<String> list) {
        ids = list;
    }
}
