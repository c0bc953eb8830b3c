// Stand-in for the cocos2d-android engine (no registry serves it): a text sprite. Its size is the
// given dimensions, or the text measured with the font (an asset of that name, else a system face).
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite {
    public enum TextAlignment {
        LEFT, CENTER, RIGHT
    }

    private CharSequence string;
    private final CGSize dimensions;
    private final TextAlignment alignment;
    private final String fontName;
    private final float fontSize;

    protected CCLabel(CharSequence string, CGSize dimensions, TextAlignment alignment, String fontName,
                      float fontSize) {
        this.dimensions = dimensions;
        this.alignment = alignment;
        this.fontName = fontName;
        this.fontSize = fontSize;
        setString(string);
    }

    public static CCLabel makeLabel(String string, String fontName, float fontSize) {
        return new CCLabel(string, null, TextAlignment.CENTER, fontName, fontSize);
    }

    public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment,
                                    String fontName, float fontSize) {
        return new CCLabel(string, dimensions, alignment, fontName, fontSize);
    }

    public void setString(CharSequence text) {
        string = text == null ? "" : text;
        CGSize size = dimensions != null ? dimensions : measure(string.toString());
        // The texture here only carries the label's size and a key built from the text; no glyphs
        // are drawn into it, unlike cocos2d-android, whose CCLabel renders the string with the
        // font into the texture it shows.
        setTexture(new CCTexture2D((int) Math.ceil(size.width), (int) Math.ceil(size.height),
                "label:" + string));
    }

    public String getString() {
        return string.toString();
    }

    private CGSize measure(String text) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface(fontName));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 0;
        String[] lines = text.split("\n", -1);
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return CGSize.make(width, lineHeight * lines.length);
    }

    private static Typeface typeface(String name) {
        if (CCDirector.theApp != null) {
            try (InputStream in = CCDirector.theApp.getAssets().open(name)) {
                return Typeface.createFromAsset(CCDirector.theApp.getAssets(), name);
            } catch (IOException | RuntimeException e) {
                // no font asset of that name: a system face
            }
        }
        return Typeface.create(name, Typeface.NORMAL);
    }
}
