// Stand-in for com.kai.android.simplelayout (no registry serves it), written from the app's calls: an
// absolute layout whose children sit at design coordinates in a design box scaled to the layout.
package com.kai.android.simplelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Children are placed by LayoutParams (x, y, width, height in design units) in a box of
 * designWidth x designHeight (1024 x 768 unless set), scaled to the layout's size: uniformly and
 * centred, or stretched when setDesignWidthHeight(w, h, false). A child whose gravity asks for
 * centring is centred instead of placed; MATCH_PARENT fills the layout.
 */
public class SimpleLayout extends ViewGroup {
    private int designWidth = 1024;
    private int designHeight = 768;
    private boolean keepAspectRatio = true;

    public SimpleLayout(Context context) {
        this(context, null, 0);
    }

    public SimpleLayout(Context context, int defStyleAttr) {
        this(context, null, defStyleAttr);
    }

    public SimpleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDesignWidthHeight(int width, int height, boolean keepAspectRatio) {
        designWidth = width;
        designHeight = height;
        this.keepAspectRatio = keepAspectRatio;
        requestLayout();
    }

    /** The layout's width in pixels (the display's before it is laid out). */
    public int getLayoutWidth() {
        int w = getWidth();
        return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
    }

    private int getLayoutHeight() {
        int h = getHeight();
        return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
    }

    /** A horizontal length in pixels as design units of this layout. */
    public int toDesign(int pixels) {
        return Math.round(pixels / scaleX(getLayoutWidth(), getLayoutHeight()));
    }

    private float scaleX(int w, int h) {
        float sx = (float) w / designWidth;
        return keepAspectRatio ? Math.min(sx, (float) h / designHeight) : sx;
    }

    private float scaleY(int w, int h) {
        float sy = (float) h / designHeight;
        return keepAspectRatio ? Math.min((float) w / designWidth, sy) : sy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        float sx = scaleX(w, h);
        float sy = scaleY(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childSpec(lp.width, sx, w), childSpec(lp.height, sy, h));
        }
        setMeasuredDimension(w, h);
    }

    private static int childSpec(int size, float scale, int parent) {
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(parent, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(parent, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.round(size * scale), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        float sx = scaleX(w, h);
        float sy = scaleY(w, h);
        float ox = (w - designWidth * sx) / 2;
        float oy = (h - designHeight * sy) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int horizontal = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int left = horizontal == Gravity.CENTER_HORIZONTAL ? (w - cw) / 2
                    : lp.width == LayoutParams.MATCH_PARENT ? 0 : Math.round(ox + lp.x * sx);
            int top = vertical == Gravity.CENTER_VERTICAL ? (h - ch) / 2
                    : lp.height == LayoutParams.MATCH_PARENT ? 0 : Math.round(oy + lp.y * sy);
            child.layout(left, top, left + cw, top + ch);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    /** Size and place of a child, in design units; gravity may centre it instead. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        public int x;
        public int y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
