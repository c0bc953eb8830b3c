package w7;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.json.JSONObject;

import java.io.File;

/** A line of text on a page, e.g. a subtitle in one language: {"text", "lang", "x", "y", "size"}. */
public class PageLabel extends PageElement {

    private final String text;
    private final float size;

    public PageLabel(File dir, JSONObject o) {
        super(dir, o);
        text = o.optString("text");
        size = (float) o.optDouble("size", 28);
    }

    public void show(CCNode parent) {
        attach(parent);
    }

    @Override
    protected CCNode createNode() {
        return CCLabel.makeLabel(text, "Normal", size);
    }
}
