package w7;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.json.JSONObject;

import java.io.File;

/**
 * A thing on a page (v7.Book describes the format): a picture at a place of the page's 1024x768
 * design space, tagged with its id on the page's node.
 */
public class PageElement {

    protected final int id;
    protected final File file;
    protected final float x;
    protected final float y;
    /** Its node on the page shown now (a page built again gets a new one). */
    protected CCNode node;

    /** Reads {"id", "file", "x", "y"}; files are in the book's folder dir. */
    public PageElement(File dir, JSONObject o) {
        this(o.optInt("id"), o.has("file") ? new File(dir, o.optString("file")) : null,
                (float) o.optDouble("x", 512), (float) o.optDouble("y", 384));
    }

    protected PageElement(int id, File file, float x, float y) {
        this.id = id;
        this.file = file;
        this.x = x;
        this.y = y;
    }

    /** Puts it on the page's node parent, once. */
    public void attach(CCNode parent) {
        if (node != null && node.getParent() == parent) {
            return;
        }
        node = createNode();
        if (node != null) {
            node.setPosition(x, y);
            parent.addChild(node, 1, id);
        }
    }

    /** Its picture, or null when it has none. */
    protected CCNode createNode() {
        return file == null ? null
                : new CCSprite(CCTextureCache.sharedTextureCache().addImageExternal(file.getPath()));
    }
}
