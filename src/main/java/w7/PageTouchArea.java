package w7;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;
import org.json.JSONObject;

import java.io.File;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * An area of a page: {"id", "x", "y", "width", "height", "file", "sound", "enter"}. Its tap reaches
 * the page layer as a click of its id; shown, it puts up its picture and plays its sound.
 */
public class PageTouchArea extends PageElement {

    private final float width;
    private final float height;
    private final PageSound sound;
    private CCNode area;

    public PageTouchArea(File dir, JSONObject o) {
        super(dir, o);
        width = (float) o.optDouble("width", 0);
        height = (float) o.optDouble("height", 0);
        sound = o.has("sound") ? new PageSound(new File(dir, o.optString("sound"))) : null;
    }

    public int getId() {
        return id;
    }

    /** Puts its invisible tap area on the page's node parent, once. */
    public void attachArea(CCNode parent) {
        if (area != null && area.getParent() == parent) {
            return;
        }
        ClickableSprite s = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(width, height));
        s.setPosition(x, y);
        s.setIsTouchEnabled(true);
        parent.addChild(s, 2, id);
        area = s;
    }

    public void show(CCNode parent) {
        attach(parent);
        if (sound != null) {
            sound.play(parent);
        }
    }
}
