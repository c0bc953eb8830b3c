// Stand-in for the cocos2d-android engine (no registry serves it): a point, written from the app's calls.
package org.cocos2d.types;

public class CGPoint {
    public float x;
    public float y;

    public CGPoint() {
    }

    private CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static CGPoint make(float x, float y) {
        return new CGPoint(x, y);
    }

    public static CGPoint ccp(float x, float y) {
        return new CGPoint(x, y);
    }

    public static CGPoint zero() {
        return new CGPoint(0, 0);
    }

    public static float ccpDistance(CGPoint a, CGPoint b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    public static boolean equalToPoint(CGPoint a, CGPoint b) {
        return a.x == b.x && a.y == b.y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
