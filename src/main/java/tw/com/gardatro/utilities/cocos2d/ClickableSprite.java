package tw.com.gardatro.utilities.cocos2d;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.layer.ASSprite;

/**
 * A sprite that reports its touches. With a ClickListener it reports a touch beginning on it
 * (onClick), the end of that touch on it (onTouch, with the end event), or its end elsewhere or its
 * cancel (onCancel); without one it behaves as an ASSprite (swipes, clicks to the nearest
 * OnSpriteClickListener, drops).
 * Touches come either as a standard delegate (setIsTouchEnabled), which follows every touch that
 * begins on it, or as a targeted one (setIsTargetTouchEnabled), which follows a touch only when
 * onClick returns true and, when swallowing, keeps it from the delegates after it (see
 * CCTouchDispatcher for the order).
 */
public class ClickableSprite extends ASSprite {

    /** Touch callbacks of a ClickableSprite. */
    public interface ClickListener {
        /** The touch that began on the sprite ended off it, or was cancelled. */
        void onCancel();

        /** The touch that began on the sprite ended on it: the tap. */
        boolean onTouch(ClickableSprite sprite, MotionEvent event);

        /** A touch began on the sprite; for a targeted sprite, true follows it to its end. */
        boolean onClick(ClickableSprite sprite);
    }

    private static final String TUTORIAL_PREFS = "tutorialtips";

    private ClickListener clickListener;
    private final Map<String, Object> addition = new HashMap<String, Object>();
    private boolean targetTouchEnabled;
    private boolean swallowsTargetTouches = true;
    private static final int EXPLICIT_PRIORITY = 1 << 20;
    private int targetPriority;
    private float touchOpacity = 1f;
    private boolean draggingEnabled;
    private boolean rotateEnabled;
    private boolean scaleEnabled;

    // the touch in progress
    private boolean pressed;
    private int pressPointer = -1;
    private int secondPointer = -1;
    private int opacityBeforePress;
    private CGPoint lastDragPoint;
    private float gestureDistance;
    private float gestureAngle;
    private float gestureScaleX;
    private float gestureScaleY;
    private float gestureRotation;

    public ClickableSprite(String assetPath) {
        super(assetPath);
    }

    public ClickableSprite(CCTexture2D texture) {
        super(texture);
    }

    public ClickableSprite(Bitmap image, String key) {
        super(image, key);
    }

    /** A box of the given colour and size, e.g. a transparent touch area. */
    public ClickableSprite(ccColor4B color, CGSize size) {
        super();
        setContentSize(size);
        setColor(ccColor3B.ccc3(color.r, color.g, color.b));
        setOpacity(color.a);
    }

    public static ClickableSprite sprite(String assetPath) {
        return new ClickableSprite(assetPath);
    }

    /** An image file outside the assets. */
    public static ClickableSprite sprite(String dir, String fileName) {
        String path = new File(dir, fileName).getPath();
        return new ClickableSprite(CCTextureCache.sharedTextureCache().addImageExternal(path));
    }

    public static ClickableSprite sprite(ccColor4B color, CGSize size) {
        return new ClickableSprite(color, size);
    }

    public static ClickableSprite sprite(CCTexture2D texture) {
        return new ClickableSprite(texture);
    }

    public static ClickableSprite spriteWithBitmapKey(Bitmap image, String key) {
        return new ClickableSprite(image, key);
    }

    /** Shows the bitmap, cached under key. */
    public void setTextureBitmap(Bitmap image, String key) {
        setTexture(CCTextureCache.sharedTextureCache().addImage(image, key));
    }

    public Map<String, Object> getAddition() {
        return addition;
    }

    /** The first child whose user data equals data, or null. */
    public CCNode getChildByUserData(Object data) {
        for (CCNode child : getChildren()) {
            if (data == null ? child.getUserData() == null : data.equals(child.getUserData())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Shows a tutorial image as a child while it was shown fewer than times times (counted per key
     * in the "tutorialtips" preferences); a tap removes it. Returns the image, or null when it is
     * not shown.
     */
    public ClickableSprite addTutorialSprite(String key, int times, String imagePath, CGPoint position,
                                             CGPoint anchor) {
        SharedPreferences prefs = CCDirector.sharedDirector().getActivity()
                .getSharedPreferences(TUTORIAL_PREFS, Context.MODE_PRIVATE);
        int shown = prefs.getInt(key, 0);
        if (shown >= times) {
            return null;
        }
        prefs.edit().putInt(key, shown + 1).apply();
        ClickableSprite tip = new ClickableSprite(imagePath);
        tip.setAnchorPoint(anchor);
        tip.setPosition(position);
        tip.setIsTargetTouchEnabled(true);
        tip.setClickListener(new ClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
                sprite.removeFromParentAndCleanup(true);
                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {
                return true;
            }
        });
        addChild(tip);
        return tip;
    }

    // ---- settings ----

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    /** While pressed the opacity is multiplied by this factor. */
    public void setTouchOpacity(float factor) {
        touchOpacity = factor;
    }

    public boolean isTouchEnabled() {
        return getIsTouchEnabled() || targetTouchEnabled;
    }

    public void setIsTargetTouchEnabled(boolean enabled) {
        setIsTargetTouchEnabled(enabled, swallowsTargetTouches);
    }

    public void setIsTargetTouchEnabled(boolean enabled, boolean swallows) {
        boolean changed = enabled != targetTouchEnabled || swallows != swallowsTargetTouches;
        targetTouchEnabled = enabled;
        swallowsTargetTouches = swallows;
        if (changed && isRunning()) {
            registerWithTouchDispatcher();
        }
    }

    public void setSwallowsTargetTouches(boolean swallows) {
        setIsTargetTouchEnabled(targetTouchEnabled, swallows);
    }

    /**
     * Lower numbers get touches first; a priority set here ranks before every sprite left at the
     * default (the Story King's buttons and pictures before its background, which takes the rest).
     */
    public void setTargetTouchDispatcherPriority(int priority) {
        priority -= EXPLICIT_PRIORITY;
        boolean changed = priority != targetPriority;
        targetPriority = priority;
        if (changed && isRunning()) {
            registerWithTouchDispatcher();
        }
    }

    public void setDraggingEnabled(boolean enabled) {
        draggingEnabled = enabled;
    }

    public void setMultiTouchRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    public void setMultiTouchScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    // ---- registration ----

    @Override
    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
        if (targetTouchEnabled) {
            dispatcher.addTargetedDelegate(this, targetPriority, swallowsTargetTouches);
        } else if (getIsTouchEnabled()) {
            super.registerWithTouchDispatcher();
        } else {
            dispatcher.removeDelegate(this);
        }
    }

    @Override
    public void setIsTouchEnabled(boolean enabled) {
        if (targetTouchEnabled) {
            // the targeted registration stays; only the flag changes
            mIsTouchEnabled = enabled;
            return;
        }
        super.setIsTouchEnabled(enabled);
    }

    @Override
    public void onEnter() {
        if (targetTouchEnabled) {
            registerWithTouchDispatcher();
        }
        super.onEnter();
    }

    @Override
    public void onExit() {
        if (targetTouchEnabled) {
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
        endPress();
        super.onExit();
    }

    // ---- touches ----

    /** Reports its touches through the listener, or behaves as an ASSprite without one. */
    private boolean ownsTouches() {
        return clickListener != null || targetTouchEnabled;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        if (!ownsTouches()) {
            return super.ccTouchesBegan(event);
        }
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        if (pressed) {
            if (secondPointer < 0 && (rotateEnabled || scaleEnabled)) {
                secondPointer = id;
                startGesture(event);
                return true;
            }
            return false;
        }
        if (!isShown() || !contains(event, index)) {
            return false;
        }
        pressed = true;
        pressPointer = id;
        lastDragPoint = glPoint(event, index);
        mBeganPoints.clear();
        mBeganPoints.put(id, lastDragPoint);
        opacityBeforePress = getOpacity();
        if (touchOpacity != 1f) {
            setOpacity((int) (opacityBeforePress * touchOpacity));
        }
        boolean take = true;
        if (clickListener != null) {
            take = clickListener.onClick(this);
        } else {
            super.ccTouchesBegan(event);
        }
        if (!targetTouchEnabled) {
            // a standard delegate follows every touch that began on it
            return take;
        }
        if (!take) {
            endPress();
        }
        return take;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        if (!ownsTouches()) {
            return super.ccTouchesMoved(event);
        }
        if (!pressed) {
            return false;
        }
        int index = event.findPointerIndex(pressPointer);
        if (index < 0) {
            return true;
        }
        int second = secondPointer < 0 ? -1 : event.findPointerIndex(secondPointer);
        if (second >= 0) {
            moveGesture(event, index, second);
        } else if (draggingEnabled) {
            CGPoint p = glPoint(event, index);
            CCNode parent = getParent();
            CGPoint from = parent.convertToNodeSpace(lastDragPoint);
            CGPoint to = parent.convertToNodeSpace(p);
            CGPoint pos = getPosition();
            setPosition(pos.x + to.x - from.x, pos.y + to.y - from.y);
            lastDragPoint = p;
        }
        if (clickListener == null) {
            super.ccTouchesMoved(event);
        }
        return true;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        if (!ownsTouches()) {
            return super.ccTouchesEnded(event);
        }
        if (!pressed) {
            return false;
        }
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        if (id == secondPointer) {
            secondPointer = -1;
            return true;
        }
        if (id != pressPointer) {
            return false;
        }
        boolean inside = contains(event, index);
        ClickListener listener = clickListener;
        endPress();
        if (listener == null) {
            return super.ccTouchesEnded(event);
        }
        // a swipe across a sprite that can be swiped goes to the swipe listener, not to this one
        boolean swiped = isSwipe(mBeganPoints.get(id), glPoint(event, index), event.getDownTime(), event.getEventTime());
        mBeganPoints.remove(id);
        if (swiped) {
            return true;
        }
        if (inside) {
            listener.onTouch(this, event);
        } else {
            listener.onCancel();
        }
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        if (!ownsTouches()) {
            return super.ccTouchesCancelled(event);
        }
        if (!pressed) {
            return false;
        }
        ClickListener listener = clickListener;
        endPress();
        if (listener != null) {
            listener.onCancel();
        } else {
            super.ccTouchesCancelled(event);
        }
        return true;
    }

    private void endPress() {
        if (pressed && touchOpacity != 1f) {
            setOpacity(opacityBeforePress);
        }
        pressed = false;
        pressPointer = -1;
        secondPointer = -1;
    }

    /** Visible, with every ancestor visible. */
    private boolean isShown() {
        for (CCNode n = this; n != null; n = n.getParent()) {
            if (!n.getVisible()) {
                return false;
            }
        }
        return true;
    }

    private static CGPoint glPoint(MotionEvent event, int index) {
        return CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(index), event.getY(index)));
    }

    /** Whether the pointer lies on the sprite's content. */
    private boolean contains(MotionEvent event, int index) {
        CGPoint p = convertToNodeSpace(glPoint(event, index));
        CGSize s = getContentSize();
        return p.x >= 0 && p.y >= 0 && p.x <= s.width && p.y <= s.height;
    }

    private void startGesture(MotionEvent event) {
        int a = event.findPointerIndex(pressPointer);
        int b = event.findPointerIndex(secondPointer);
        if (a < 0 || b < 0) {
            return;
        }
        CGPoint p = glPoint(event, a);
        CGPoint q = glPoint(event, b);
        gestureDistance = CGPoint.ccpDistance(p, q);
        gestureAngle = angle(p, q);
        gestureScaleX = getScaleX();
        gestureScaleY = getScaleY();
        gestureRotation = getRotation();
    }

    private void moveGesture(MotionEvent event, int a, int b) {
        CGPoint p = glPoint(event, a);
        CGPoint q = glPoint(event, b);
        if (scaleEnabled && gestureDistance > 0) {
            float f = CGPoint.ccpDistance(p, q) / gestureDistance;
            setScaleX(gestureScaleX * f);
            setScaleY(gestureScaleY * f);
        }
        if (rotateEnabled) {
            // engine angles run anticlockwise, node rotation clockwise
            setRotation(gestureRotation - (angle(p, q) - gestureAngle));
        }
    }

    private static float angle(CGPoint p, CGPoint q) {
        return (float) Math.toDegrees(Math.atan2(q.y - p.y, q.x - p.x));
    }
}
