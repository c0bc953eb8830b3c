package tw.com.gardatro.utilities.cocos2d;

import org.cocos2d.nodes.CCNode;

/**
 * A cell holding content nodes laid from the cell's origin (bottom-left corner).
 */
public class CellContainer extends TableCell {
    public void addContent(CCNode node) {
        node.setAnchorPoint(0, 0);
        node.setPosition(0, 0);
        addChild(node);
    }
}
