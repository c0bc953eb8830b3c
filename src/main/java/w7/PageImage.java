/*
 * Places a picture on the page through the shared attach step, then makes sure its node is
 * visible.
 */
package w7;

import org.cocos2d.nodes.CCNode;
import org.json.JSONObject;

import java.io.File;

/** A picture on a page. */
public class PageImage extends PageElement {

    public PageImage(File dir, JSONObject o) {
        super(dir, o);
    }

    public void show(CCNode parent) {
        attach(parent);
        if (node != null) {
            node.setVisible(true);
        }
    }
}
