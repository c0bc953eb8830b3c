package w7;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.json.JSONObject;

import java.io.File;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * A picture on a page that plays its sound when tapped: {"id", "file", "x", "y", "sound"}. Its tap
 * reaches the page layer as a click of its id.
 */
public class PageHotspot extends PageElement {

    private final PageSound sound;

    public PageHotspot(File dir, JSONObject o) {
        super(dir, o);
        sound = o.has("sound") ? new PageSound(new File(dir, o.optString("sound"))) : null;
    }

    public void show(CCNode parent) {
        attach(parent);
    }

    @Override
    protected CCNode createNode() {
        if (file == null) {
            return null;
        }
        ClickableSprite s = ClickableSprite.sprite(file.getParent(), file.getName());
        s.setIsTouchEnabled(true);
        return s;
    }

    /** The page layer was clicked at id. */
    public void onClick(CCSprite sprite, int id) {
        if (id == this.id && sound != null) {
            sound.play(sprite);
        }
    }
}
