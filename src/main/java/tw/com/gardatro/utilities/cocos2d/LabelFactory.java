package tw.com.gardatro.utilities.cocos2d;

import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;

/**
 * Labels of body text wrapped to a width; a height of 0 makes the label as tall as its lines.
 */
public final class LabelFactory {
    static final float FONT_SIZE = 24f;

    private LabelFactory() {
    }

    public static CCLabel createLabel(String text, CGSize size, CCLabel.TextAlignment alignment) {
        List<String> lines = TextLabelFactory.wrap(text, size.width, FONT_SIZE);
        float height = size.height > 0 ? size.height : lines.size() * TextLabelFactory.lineHeight(FONT_SIZE);
        return CCLabel.makeLabel(TextLabelFactory.join(lines), CGSize.make(size.width, height), alignment,
                TextLabelFactory.FONT, FONT_SIZE);
    }
}
