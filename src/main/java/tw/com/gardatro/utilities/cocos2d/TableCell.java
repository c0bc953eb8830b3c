package tw.com.gardatro.utilities.cocos2d;

import org.cocos2d.nodes.CCNode;

/**
 * A cell of a TableView; the table sets its index.
 */
public class TableCell extends CCNode {
    private int objectID = -1;

    /** The index of the cell in its table. */
    public int getObjectID() {
        return objectID;
    }

    void setObjectID(int index) {
        objectID = index;
    }
}
