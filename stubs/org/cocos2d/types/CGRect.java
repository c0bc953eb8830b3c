// Stand-in for the cocos2d-android engine (no registry serves it): a rectangle, written from the app's calls.
package org.cocos2d.types;

public class CGRect {
    public final CGPoint origin;
    public final CGSize size;

    public CGRect() {
        this(0, 0, 0, 0);
    }

    private CGRect(float x, float y, float w, float h) {
        origin = CGPoint.make(x, y);
        size = CGSize.make(w, h);
    }

    public static CGRect make(float x, float y, float w, float h) {
        return new CGRect(x, y, w, h);
    }

    public static CGRect make(CGPoint origin, CGSize size) {
        return new CGRect(origin.x, origin.y, size.width, size.height);
    }

    public static CGRect zero() {
        return new CGRect(0, 0, 0, 0);
    }

    public boolean contains(float x, float y) {
        return x >= origin.x && x <= origin.x + size.width
                && y >= origin.y && y <= origin.y + size.height;
    }

    public static boolean intersects(CGRect a, CGRect b) {
        return a.origin.x < b.origin.x + b.size.width && b.origin.x < a.origin.x + a.size.width
                && a.origin.y < b.origin.y + b.size.height && b.origin.y < a.origin.y + a.size.height;
    }

    @Override
    public String toString() {
        return "[" + origin + " " + size + "]";
    }
}
