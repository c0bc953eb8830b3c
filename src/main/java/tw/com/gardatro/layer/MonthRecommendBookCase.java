/*
 * Bookcase that, once the base class has loaded a page, places its book cells on a grid of columns
 * and rows.
 */
package tw.com.gardatro.layer;

import java.util.List;

import org.cocos2d.nodes.CCNode;

final class MonthRecommendBookCase extends ASBookCase {

	public MonthRecommendBookCase() {}

	@Override
	protected final void loadCurrentPage() {
		super.loadCurrentPage();
		
		List<CCNode> children = getChildren();
		if (children == null)
			return;

		int k=0;
        // 加入書籍
		for (int i = 0; i < children.size(); i++) {
            CCNode node = children.get(i);
            if (node.getTag() == 7552) {
            	// k counts only the children tagged 7552, so other nodes take no slot. With
            	// mCountForColumn = 3, k = 4 lands in column 1, row 1.
            	node.setPosition(mWidthForColumn * (k % mCountForColumn) + 10, -mHeightForRow * (k / mCountForColumn) - 10);
            	k++;
            }
		}
	}
	
}
