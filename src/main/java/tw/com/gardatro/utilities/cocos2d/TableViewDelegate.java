package tw.com.gardatro.utilities.cocos2d;

/**
 * Hears of a tap on a cell of a TableView (a touch that ended on the cell without scrolling the
 * table).
 */
public interface TableViewDelegate {
    void tableCellTouched(TableView table, TableCell cell);
}
