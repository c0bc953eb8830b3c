/*
 * A cocos2d sprite that takes its own touches and turns each touch sequence into a click, swipe,
 * long press, drag or drop. ccTouchesBegan hit-tests the touch against getWorldBoundingBox, dims
 * the sprite, records the pointer in mBeganPoints and mCurrentPoints and starts watchLongpress on
 * a shared thread pool. ccTouchesMoved adds to mMoveFactor and, once isLongpress is set, drags the
 * sprite. ccTouchesEnded stops the watcher through isTouchEnd, restores opacity, chooses swipe,
 * click or drop, then forgets the pointer. Touches arrive only while the sprite is registered with
 * the shared touch dispatcher, which onEnter, onExit and setIsTouchEnabled keep in step with
 * mIsTouchEnabled.
 */
package tw.com.gardatro.layer;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import b8.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class ASSprite extends CCSprite implements CCTouchDelegateProtocol {
    /**
     * Direction codes passed to onSwipe; isSwipe maps the angle from start to end point onto them
     * and uses -1 for no direction.
     */
    public static final int SWIPE_UP = 0;
    public static final int SWIPE_DOWN = 1;
    public static final int SWIPE_LEFT = 2;
    public static final int SWIPE_RIGHT = 3;
    public boolean bIsRegisteredForTouch = false;
    /**
     * Set when a second pointer is down at touch begin or when a long-press drag moves the sprite;
     * while set, release cannot click, and it is one condition for a drop.
     */
    protected boolean mIsCancelClick;
    protected boolean mIsTouchEnabled;
    /**
     * GL-space touch-down point per pointer id; entries leave in ccTouchesEnded, so the size
     * counts pointers that began on this sprite and have not ended.
     */
    protected Map<Integer, CGPoint> mBeganPoints = new HashMap<Integer, CGPoint>();
    /**
     * Last known point per pointer, advanced by ccTouchesMoved so that mMoveFactor sums step
     * lengths rather than the straight distance.
     */
    protected Map<Integer, CGPoint> mCurrentPoints = new HashMap<Integer, CGPoint>();
    OnSpriteClickListener mOnClickListenerHandler;
    OnASSpriteDropListener mOnDropListenerHandler;
    private boolean mCanLight;
    private boolean mCanMove;
    private boolean mCanSwipe;
    private boolean mClickAndClose = false;
    /**
     * Opacity restored after the press highlight; setOpacity keeps it current, while the highlight
     * writes through super.setOpacity so this value survives.
     */
    private int mOriginOpacity = 255;
    // accumulated distance moved since the touch began
    private float mMoveFactor = 0;
    /**
     * Written by the touch thread in ccTouchesEnded and read by the watcher loop on a pool thread;
     * volatile makes the loop see the change.
     */
    private volatile boolean isTouchEnd = false;
    //longpress and move
    private volatile boolean isLongpress = false;
    /**
     * Milliseconds a touch must stay down before onLongPress runs.
     */
    private long longpressTime = 500;
    /**
     * Image path from the string constructor; it appears only in log lines and stays empty for the
     * other constructors.
     */
    private String alias = "";
    /**
     * Shared by all sprites; every touch begin submits a watcher task, and a cached pool makes a
     * new thread when no idle one exists.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    public ASSprite() {
        super();
    }

    /**
     * Runs the long-press watch loop of the given sprite on the calling thread.
     */
    public static void startLongpressWatch(ASSprite sprite){
        sprite.watchLongpress();
    }

    public ASSprite(Bitmap image, String key) {
        super(image, key);
        // Resets the touch flags: swipe off, press highlight on, no drop listener.
        loadDefault();
    }

    public ASSprite(String imageFilePath) {
        super(imageFilePath);
        alias = imageFilePath;
        loadDefault();
    }

    public ASSprite(CCTexture2D texture) {
        super(texture);
        loadDefault();
    }

    /**
     * first parent, travser parents
     */
    private CCNode getFirstClickListener(CCNode child) {
        // Starts from the parent, so the sprite itself is never returned even if it implements the
        // listener; null once the root is passed.
        CCNode parent = child.getParent();
        if (parent == null)
            return null;
        else if (parent instanceof OnSpriteClickListener)
            return parent;
        else
            return getFirstClickListener(parent);
    }

    private CCNode getFirstSwipeListener(CCNode child) {
        // Unlike getFirstClickListener, the node itself is checked before walking up its parents.
        if (child instanceof OnSpriteSwipeListener)
            return child;

        CCNode parent = child.getParent();
        if (parent == null)
            return null;
        else if (parent instanceof OnSpriteSwipeListener)
            return parent;
        else
            return getFirstSwipeListener(parent);
    }

    /**
     * The same instance is handed to the executor on every touch begin.
     */
    Runnable longpressRunnable = new Runnable() {
        @Override
        public void run() {
            watchLongpress();
        }
    };

    /**
     * 這會是 block運行 只能獨立runnable
     */
    private void watchLongpress() {
        // The start time is taken when the pool thread starts the loop, not at touch-down.
        long pressTime = System.currentTimeMillis();
        // Spins without sleeping until isTouchEnd is set or longpressTime ms pass; with 500 ms, a
        // touch lifted at 300 ms ends the loop with no long press.
        while (true) {
            if (isTouchEnd)
                break;

            if (System.currentTimeMillis() - pressTime >= longpressTime) {
                onLongPress();
                break;
            }
        }
    }

    /* (non-Javadoc)
     * @see org.cocos2d.protocols.CCTouchDelegateProtocol#ccTouchesBegan(android.view.MotionEvent)
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        Logger.log("ccTouchesBegan..assprite threadID:" + Thread.currentThread().getId() + ", filename:" + alias + ", tag:"+getTag());
        // Reset before the visibility check, so even a rejected touch starts the next gesture from
        // zero.
        mMoveFactor = 0;

        if (!getVisible())
            return false;

        // Reads the pointer at the action index, so a second finger going down is located by its
        // own coordinates, then converted to GL space.
        CGPoint beganPoint = CCDirector.sharedDirector().convertToGL(
                CGPoint.make(event.getX(event.getActionIndex()),
                        event.getY(event.getActionIndex())));
        CCNode parent = getParent();
        CGRect rect = getWorldBoundingBox();

        Logger.log("beganPoint x:" + beganPoint.x + " y:" + beganPoint.y);
        Logger.log("getWorldBoundingBox contains beganPoint:" + rect.contains(beganPoint.x, beganPoint.y));

        // Touches outside the box, or on a hidden sprite or parent, return before any state
        // changes, so no pointer is stored and no watcher starts.
        if (!(parent.getVisible() && getVisible() && (rect.contains(beganPoint.x, beganPoint.y))))
            return false;

        // Dims to 60% of the stored opacity, e.g. 255 gives 153.
        if (mCanLight)
            super.setOpacity((int) (mOriginOpacity * 0.6));

        // Cleared before the watcher starts, so the loop is not stopped by the previous touch's
        // end.
        isTouchEnd = false;
        executor.execute( longpressRunnable);

        int pointerId = event.getPointerId(event.getActionIndex());
        Logger.log("put mBeganPoints:x" + beganPoint.x + " y:" + beganPoint.y);

        mBeganPoints.put(pointerId, beganPoint);
        mCurrentPoints.put(pointerId, beganPoint);

        // A second simultaneous pointer makes the gesture multi-touch, which blocks the click; a
        // later single-finger touch clears it.
        if (mBeganPoints.size() > 1)
            mIsCancelClick = true;
        else
            mIsCancelClick = false;

        // Returns false on every path.
        return false;
    }

    /* (non-Javadoc)
     * @see org.cocos2d.protocols.CCTouchDelegateProtocol#ccTouchesCancelled(android.view.MotionEvent)
     */
    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    /* (non-Javadoc)
     * @see org.cocos2d.protocols.CCTouchDelegateProtocol#ccTouchesEnded(android.view.MotionEvent)
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        // Stops the long-press watcher if it is still looping.
        isTouchEnd = true;
        super.setOpacity(mOriginOpacity);

        if (mClickAndClose) {
            CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(
                    CGPoint.make(event.getX(event.getActionIndex()),
                            event.getY(event.getActionIndex())));
            CGRect rect = getWorldBoundingBox();

            if (rect.contains(touchPoint.x, touchPoint.y)) {
                removeFromParentAndCleanup(true);
                return true;
            }
        }

        // The finally block removes this pointer from both maps on every exit from the try,
        // including the early returns.
        try {
            Integer id = event.getPointerId(event.getActionIndex());
            CGPoint beganPoint = mBeganPoints.get(id);

            // Only a gesture whose sole pointer began on this sprite is judged; the size is read
            // before the finally removal, so a lone finger gives 1.
            if ((mBeganPoints.size() == 1) && (beganPoint != null)) {

                CGPoint point = CCDirector.sharedDirector().convertToGL(
                        CGPoint.make(event.getX(event.getActionIndex()), event.getY(event.getActionIndex())));

                //滑動事件
                if (isSwipe(beganPoint, point, event.getDownTime(), event.getEventTime())) {
                    isLongpress = false;
                    return true;
                } else {
                    CGRect rect = getWorldBoundingBox();
                    // A click needs no multi-touch or drag, a release inside the box and under 50
                    // units of summed movement; a 20-unit jitter still clicks, a 60-unit wander
                    // does not.
                    if (!mIsCancelClick && rect.contains(point.x, point.y) && (mMoveFactor < 50)) {
                        // A listener set directly wins; otherwise the nearest ancestor
                        // implementing OnSpriteClickListener receives the click.
                        if (mOnClickListenerHandler != null) {
                            mOnClickListenerHandler.onClick(this, getTag());
                        } else {
                            CCNode firstParent = getFirstClickListener(this);
                            if (firstParent instanceof OnSpriteClickListener) {
                                ((OnSpriteClickListener) firstParent).onClick(this, getTag());
                            }
                        }
                        isLongpress = false;
                        return true;
                    }

                    // A drop needs a drag or multi-touch gesture and more than 50 units moved;
                    // exactly 50 units gives neither click nor drop.
                    if (mIsCancelClick && (mOnDropListenerHandler != null) && (mMoveFactor > 50)) {
                        if (mOnDropListenerHandler != null) {
                            mOnDropListenerHandler.onDrop(this);
                        }
                    }
                }
                isLongpress = false;
                return true;
            }
            // Reached when another pointer is still down or this pointer never began on the
            // sprite.
            isLongpress = false;
        } finally {
            Integer id = event.getPointerId(event.getActionIndex());
            mBeganPoints.remove(id);
            mCurrentPoints.remove(id);

        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.cocos2d.protocols.CCTouchDelegateProtocol#ccTouchesMoved(android.view.MotionEvent)
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        Integer id = event.getPointerId(event.getActionIndex());
        CGPoint movedBeganPoint = mCurrentPoints.get(id);

        CGPoint point = CCDirector.sharedDirector().convertToGL(
                CGPoint.make(event.getX(event.getActionIndex()), event.getY(event.getActionIndex())));

        if (movedBeganPoint != null) {
            // The stored point advances on every move event, so each event adds only its step
            // from the previous point. For example, events 10, 20 and 30 units away along a line
            // add 30.
            mMoveFactor += CGPoint.ccpDistance(point, movedBeganPoint);
            mCurrentPoints.put(id, point);
        }

        // Dragging needs a long press that has fired, setCanMove(true), exactly one tracked
        // pointer and a known previous point.
        if (isLongpress && mCanMove && (mCurrentPoints.size() == 1) && (movedBeganPoint != null)) {

            if (CGPoint.equalToPoint(point, movedBeganPoint)) {
                return false;
            }

            // Marks the gesture as a drag so release cannot click and may drop.
            mIsCancelClick = true;

            CCNode parent = getParent();

            // setPosition works in parent coordinates, so the touch is converted into the parent's
            // space; the node's own space is used only when there is no parent.
            CGPoint scalePosition = convertToNodeSpace(point);

            if (parent != null)
                scalePosition = parent.convertToNodeSpace(point);

            setPosition(scalePosition);
            mCurrentPoints.remove(id);
            mCurrentPoints.put(id, point);

            return true;
        }
        return false;
    }

    /**
     * True when the world boxes overlap; both come from getWorldBoundingBox, so only each parent's
     * scale is applied.
     */
    public boolean collisionTo(ASSprite sprite) {
        return CGRect.intersects(this.getWorldBoundingBox(),
                sprite.getWorldBoundingBox());
    }

    public boolean getIsTouchEnabled() {
        return mIsTouchEnabled;
    }

    /**
     * Converts the bounding-box origin to world space, then multiplies the size by the
     * parent's scale. With parent scale 2, a converted origin of (10,20) and a 30x40 box give
     * origin (10,20) and size 60x80.
     */
    public CGRect getWorldBoundingBox() {
        CGRect rect = getBoundingBox();

        Logger.log("boundingBox x:" + rect.origin.x +" y:"+ rect.origin.y + " size width:" + rect.size.width + " height:" + rect.size.height);
        CCNode parent = getParent();
        CGPoint worldPoint = (parent != null) ? parent.convertToWorldSpace(rect.origin.x, rect.origin.y) : rect.origin;

        Logger.log("worldPoint:" + worldPoint);
        if (parent != null) {
            CGSize scaledSize = CGSize.make(rect.size.width * parent.getScaleX(), rect.size.height * parent.getScaleY());
            return CGRect.make(worldPoint, scaledSize);
        } else {
            return CGRect.make(worldPoint, rect.size);
        }
    }

    /**
     * Also sends onSwipe to the nearest swipe listener unless a long press fired; returns true for
     * any recognised direction even if no listener received it.
     */
    public boolean isSwipe(CGPoint beganPoint, CGPoint endPoint,
                           long downTime, long eventTime) {
        int swipeDirection = -1;

        if (!mCanSwipe) {
            return false;
        }

        // mBeganPoints still holds the ending pointer here, so a single-finger swipe sees 1.
        if (mBeganPoints.size() == 1) {
            double x = beganPoint.x - endPoint.x;
            double y = beganPoint.y - endPoint.y;
            double c = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            c = Math.round(c);
            // Degrees from start to end in the range -180 to 180, with 0 pointing right and 90 up
            // in GL space.
            double a = Math.atan2(endPoint.y - beganPoint.y, endPoint.x - beganPoint.x);
            a = a / Math.PI * 180;

            // Needs at least 0.3 units per ms and more than 50 units; 100 units in 200 ms gives
            // 0.5 and passes, in 400 ms gives 0.25 and fails. A zero duration gives infinite
            // speed, which passes.
            if (((c / (eventTime - downTime)) >= 0.3) && c > 50) {
                // Four 60-degree sectors centred on the axes; angles in the gaps, such as 45,
                // match no direction and return false.
                if (a <= 30 && a >= -30) {
                    swipeDirection = SWIPE_RIGHT;
                } else if (a <= 120 && a >= 60) {
                    swipeDirection = SWIPE_UP;
                } else if (a <= -150 || a >= 150) {
                    swipeDirection = SWIPE_LEFT;
                } else if (a <= -60 && a >= -120) {
                    swipeDirection = SWIPE_DOWN;
                }

                if (swipeDirection > -1) {
                    CCNode firstParent = getFirstSwipeListener(this);
                    if (firstParent instanceof OnSpriteSwipeListener) {
                        OnSpriteSwipeListener swipeListener = (OnSpriteSwipeListener) firstParent;
                        if (!isLongpress)
                            swipeListener.onSwipe(this, getTag(), swipeDirection);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Leaves mCanMove and the click listener unchanged.
     */
    public void loadDefault() {
        mIsCancelClick = false;
        mCanSwipe = false;
        mCanLight = true;
        mOnDropListenerHandler = null;
    }

    @Override
    public void onEnter() {
        // Registers before super.onEnter; onExit removes the delegate in the same way.
        if (mIsTouchEnabled) {
            registerWithTouchDispatcher();
        }
        super.onEnter();
    }

    @Override
    public void onExit() {
        if (mIsTouchEnabled) {
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
        super.onExit();
    }

    /**
     * Runs on a pool thread from watchLongpress; it only sets the flag that ccTouchesMoved,
     * isSwipe and ccTouchesEnded read.
     */
    public void onLongPress() {
        isLongpress = true;
        Logger.log("onLongPress..." + alias);
    }

    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
    }

    public void setCanLight(boolean t) {
        mCanLight = t;
    }

    public void setCanMove(boolean p) {
        mCanMove = p;
    }

    public void setCanSwipe(boolean p) {
        mCanSwipe = p;
    }

    @Override
    public void setIsTouchEnabled(boolean newValue) {
        // Only a real change acts; while the sprite is not running, the flag is just stored and
        // onEnter registers later.
        if (mIsTouchEnabled != newValue) {
            mIsTouchEnabled = newValue;
            if (isRunning()) {
                if (newValue) {
                    this.registerWithTouchDispatcher();
                } else {
                    CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
                }
            }
        }
    }

    public void setOnASSpriteClickListener(OnSpriteClickListener h) {
        mOnClickListenerHandler = h;
    }

    public void setOnASSpriteDropListener(OnASSpriteDropListener h) {
        mOnDropListenerHandler = h;
    }

    @Override
    public void setOpacity(int i) {
        // Records the value to restore after a press highlight.
        mOriginOpacity = i;
        super.setOpacity(i);
    }

    @Deprecated
    public void setScalePosition(CGPoint point) {
        setPosition(point.x, point.y);
    }

    public void setSize(CGSize size) {
        // Divides the wanted size by the current bounding-box size; a 200x100 box asked for
        // 100x100 gets scales 0.5 and 1, and a zero-width box gives an infinite or NaN scale.
        CGSize originSize = getBoundingBox().size;
        setScaleX(size.width / originSize.width);
        setScaleY(size.height / originSize.height);
    }

    @Deprecated
    public void setScalePosition(float x, float y) {
        setPosition(x, y);
    }
}
