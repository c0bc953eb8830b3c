package tw.com.gardatro.utilities.cocos2d;

import org.cocos2d.types.CGSize;

/**
 * Supplies the cells of a TableView: their size, their number and the cell of an index (built anew
 * or taken back from TableView.dequeueCell()).
 */
public interface TableViewDataSource {
    CGSize cellSizeForTable(TableView table);

    int numberOfCellsInTableView(TableView table);

    TableCell tableCellAtIndex(TableView table, int index);
}
