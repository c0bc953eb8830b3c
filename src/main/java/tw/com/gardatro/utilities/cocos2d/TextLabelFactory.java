/*
 * Builds a CCLabel whose text is measured with an Android Paint of the label's font and size.
 * wrap() breaks each paragraph into lines that fit the width, and makeLabel() keeps at most
 * maxLines of them. When lines are dropped, fitWithEllipsis() shortens the last kept line, and
 * join() puts the lines back together with newlines.
 */
package tw.com.gardatro.utilities.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;

/**
 * Labels whose text is wrapped to the label's width and cut to a number of lines, the last cut line
 * ending in "...".
 */
public final class TextLabelFactory {
    static final String FONT = "Normal";
    private static final String ELLIPSIS = "...";

    private TextLabelFactory() {
    }

    public static CCLabel makeLabel(int maxLines, String text, CGSize size, CCLabel.TextAlignment alignment,
                                    float fontSize) {
        List<String> lines = wrap(text, size.width, fontSize);
        // With maxLines 0 the kept list is empty, no ellipsis is added and the label gets an empty
        // string.
        if (lines.size() > maxLines) {
            List<String> kept = new ArrayList<String>(lines.subList(0, maxLines));
            int last = kept.size() - 1;
            if (last >= 0) {
                kept.set(last, fitWithEllipsis(kept.get(last), size.width, fontSize));
            }
            lines = kept;
        }
        return CCLabel.makeLabel(join(lines), size, alignment, FONT, fontSize);
    }

    /** The text broken into lines no wider than width (at its own line breaks too). */
    static List<String> wrap(String text, float width, float fontSize) {
        Paint paint = paint(fontSize);
        List<String> lines = new ArrayList<String>();
        // The limit -1 keeps trailing empty paragraphs, so "a\n" gives the lines "a" and "". An
        // empty paragraph yields one empty line, because end is cut back to 0 and the do-while
        // body runs once.
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            do {
                // Breaks fall between characters, not words. A line always takes at least one
                // character, even one wider than width, so start always advances. For example, if
                // three characters fit, "abcdefg" gives "abc", "def" and "g".
                int end = start + 1;
                while (end < paragraph.length()
                        && paint.measureText(paragraph, start, end + 1) <= width) {
                    end++;
                }
                end = Math.min(end, paragraph.length());
                lines.add(paragraph.substring(start, end));
                start = end;
            } while (start < paragraph.length());
        }
        return lines;
    }

    static float lineHeight(float fontSize) {
        Paint.FontMetrics fm = paint(fontSize).getFontMetrics();
        // ascent is negative above the baseline, so the difference is the full height of one line.
        return fm.descent - fm.ascent;
    }

    static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    private static String fitWithEllipsis(String line, float width, float fontSize) {
        Paint paint = paint(fontSize);
        String s = line;
        // Drops characters from the end until the line plus the ellipsis fits. If nothing fits,
        // the ellipsis alone is returned, even when it is wider than width.
        while (!s.isEmpty() && paint.measureText(s + ELLIPSIS) > width) {
            s = s.substring(0, s.length() - 1);
        }
        return s + ELLIPSIS;
    }

    private static Paint paint(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(FONT, Typeface.NORMAL));
        return paint;
    }
}
