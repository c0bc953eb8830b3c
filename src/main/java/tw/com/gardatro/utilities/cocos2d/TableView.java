package tw.com.gardatro.utilities.cocos2d;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

/**
 * A ScrollLayer showing the cells of a data source in a row (HORIZONTAL) or a column (VERTICAL),
 * padding apart. Only the cells inside the view are on the table; a cell that leaves the view goes
 * back to dequeueCell() for reuse. A tap on a cell is reported to the delegate.
 */
public class TableView extends ScrollLayer {
    /** setVerticalFillOrder: the first cell at the bottom (the default) or at the top. */
    public static final int FILL_BOTTOM_UP = 0;
    public static final int FILL_TOP_DOWN = 1;
    /** A touch that moved further is a scroll, not a tap. */
    private static final float TAP_SLOP = 2f;

    private CCColorLayer background;
    private TableViewDataSource dataSource;
    private TableViewDelegate delegate;
    private int verticalFillOrder = FILL_BOTTOM_UP;
    private int padding;
    private int cellCount;
    private CGSize cellSize = CGSize.zero();
    private final Map<Integer, TableCell> shownCells = new TreeMap<Integer, TableCell>();
    private final Deque<TableCell> freeCells = new ArrayDeque<TableCell>();

    protected TableView(TableViewDataSource dataSource, CGSize size) {
        super(size);
        this.dataSource = dataSource;
    }

    /** A table of the given view size over a background of the given colour. */
    public static TableView create(TableViewDataSource dataSource, CGSize size, ccColor4B background) {
        TableView table = new TableView(dataSource, size);
        table.addBackground(background);
        return table;
    }

    private void addBackground(ccColor4B color) {
        background = CCColorLayer.node(color, viewSize.width, viewSize.height);
        // behind the content, not scrolling with it
        addBackgroundNode(background);
    }

    @Override
    public void setViewSize(CGSize size) {
        super.setViewSize(size);
        if (background != null) {
            background.changeWidthAndHeight(size.width, size.height);
        }
    }

    public void setDataSource(TableViewDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(TableViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setVerticalFillOrder(int order) {
        verticalFillOrder = order;
    }

    /** The space between two cells. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public float getWidth() {
        return viewSize.width;
    }

    /** The total size of the cells. */
    public CGSize getTableSize() {
        return container.getContentSize();
    }

    /** A cell that left the view, for the data source to fill again, or null. */
    public TableCell dequeueCell() {
        return freeCells.poll();
    }

    /** Asks the data source again and shows the cells from the start. */
    public void reloadData() {
        for (TableCell cell : shownCells.values()) {
            container.removeChild(cell, false);
            freeCells.add(cell);
        }
        shownCells.clear();
        cellCount = dataSource.numberOfCellsInTableView(this);
        CGSize s = dataSource.cellSizeForTable(this);
        cellSize = CGSize.make(s.width, s.height);
        float length = cellCount * (scrollDirection == HORIZONTAL ? s.width : s.height)
                + Math.max(0, cellCount - 1) * padding;
        if (scrollDirection == HORIZONTAL) {
            setContentSize(length, s.height);
        } else {
            setContentSize(s.width, length);
        }
    }

    /** Where cell index shows now: its bottom-left corner in the table's space. */
    public CGPoint cellPositionAt(int index) {
        CGPoint origin = cellOrigin(index);
        CGPoint offset = container.getPosition();
        return CGPoint.make(origin.x + offset.x, origin.y + offset.y);
    }

    /** The cell's bottom-left corner on the content. */
    private CGPoint cellOrigin(int index) {
        if (scrollDirection == HORIZONTAL) {
            return CGPoint.make(index * (cellSize.width + padding), 0);
        }
        float step = index * (cellSize.height + padding);
        if (verticalFillOrder == FILL_TOP_DOWN) {
            return CGPoint.make(0, container.getContentSize().height - step - cellSize.height);
        }
        return CGPoint.make(0, step);
    }

    private boolean inView(int index) {
        CGPoint p = cellPositionAt(index);
        if (scrollDirection == HORIZONTAL) {
            return p.x + cellSize.width > 0 && p.x < viewSize.width;
        }
        return p.y + cellSize.height > 0 && p.y < viewSize.height;
    }

    @Override
    protected void contentMoved() {
        if (dataSource == null) {
            return;
        }
        for (Integer index : shownCells.keySet().toArray(new Integer[0])) {
            if (index >= cellCount || !inView(index)) {
                TableCell cell = shownCells.remove(index);
                container.removeChild(cell, false);
                freeCells.add(cell);
            }
        }
        for (int i = 0; i < cellCount; i++) {
            if (shownCells.containsKey(i) || !inView(i)) {
                continue;
            }
            TableCell cell = dataSource.tableCellAtIndex(this, i);
            if (cell == null) {
                continue;
            }
            freeCells.remove(cell);
            cell.setObjectID(i);
            cell.setContentSize(cellSize);
            CGPoint o = cellOrigin(i);
            cell.setPosition(o.x, o.y);
            container.addChild(cell);
            shownCells.put(i, cell);
        }
    }

    @Override
    protected void touchEnded(CGPoint point) {
        if (delegate == null || getMoveDistance() > TAP_SLOP) {
            return;
        }
        for (Map.Entry<Integer, TableCell> e : shownCells.entrySet()) {
            CGPoint p = cellPositionAt(e.getKey());
            if (point.x >= p.x && point.x <= p.x + cellSize.width
                    && point.y >= p.y && point.y <= p.y + cellSize.height) {
                delegate.tableCellTouched(this, e.getValue());
                return;
            }
        }
    }
}
