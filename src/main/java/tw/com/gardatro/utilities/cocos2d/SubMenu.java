package tw.com.gardatro.utilities.cocos2d;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

/**
 * A drop-down list: a column of cells (the first at the top) in a view of the given height, as wide
 * as a cell. Its anchor point places it; the alignment places the cells across its width.
 */
public class SubMenu extends CCNode {
    public enum TableAlignment {
        LEFT, CENTER, RIGHT
    }

    private final TableView table;
    private TableAlignment alignment = TableAlignment.CENTER;

    protected SubMenu(float height, TableViewDataSource dataSource, TableViewDelegate delegate) {
        table = TableView.create(dataSource, CGSize.make(0, height), ccColor4B.ccc4(0, 0, 0, 0));
        float width = dataSource.cellSizeForTable(table).width;
        table.setViewSize(CGSize.make(width, height));
        table.scrollDirection = ScrollLayer.VERTICAL;
        table.setVerticalFillOrder(TableView.FILL_TOP_DOWN);
        table.setDelegate(delegate);
        setContentSize(width, height);
        addChild(table);
    }

    public static SubMenu create(float height, TableViewDataSource dataSource, TableViewDelegate delegate) {
        SubMenu menu = new SubMenu(height, dataSource, delegate);
        menu.reloadData();
        return menu;
    }

    public void reloadData() {
        table.reloadData();
        place();
    }

    /** Scrolls the list to distance below its first cell. */
    public void setOffset(float distance) {
        table.setOffset(distance);
    }

    public void setAlignment(TableAlignment alignment) {
        this.alignment = alignment;
        place();
    }

    /** The space between two cells. */
    public void setPadding(int padding) {
        table.setPadding(padding);
        table.reloadData();
    }

    /** The size of all the cells. */
    public CGSize getTableSize() {
        return table.getTableSize();
    }

    /** The size of the visible list. */
    public CGSize getViewSize() {
        return table.getViewSize();
    }

    private void place() {
        float spare = getContentSize().width - table.getViewSize().width;
        float x = alignment == TableAlignment.LEFT ? 0 : alignment == TableAlignment.RIGHT ? spare : spare / 2;
        table.setPosition(x, 0);
    }
}
