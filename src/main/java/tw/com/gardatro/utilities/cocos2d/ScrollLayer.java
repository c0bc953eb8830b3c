package tw.com.gardatro.utilities.cocos2d;

import android.view.MotionEvent;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * A view of viewSize whose children lie on a content of contentSize that a drag moves along
 * scrollDirection (1 across, 2 up and down). The layer's position is the view's bottom-left
 * corner. It follows each touch that begins in its view ahead of the sprites on it, without taking
 * the touch from them.
 */
public class ScrollLayer extends CCNode implements CCTouchDelegateProtocol {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    /** Asked before the sprites (priority 0) on the content. */
    private static final int TOUCH_PRIORITY = -1;
    private static final float ANIMATION_TIME = 0.2f;

    public int scrollDirection = VERTICAL;

    protected final CCNode container = new CCNode();
    protected final CGSize viewSize;
    private CCAction contentAnimation;
    private int touchPointer = -1;
    private CGPoint lastPoint;
    private float moveDistance;

    public ScrollLayer(CGSize size) {
        viewSize = CGSize.make(size.width, size.height);
        super.addChild(container, 0, kCCNodeTagInvalid);
        setContentSize(size);
    }

    /** A node that stays behind the content and does not scroll. */
    protected void addBackgroundNode(CCNode node) {
        super.addChild(node, -1, kCCNodeTagInvalid);
    }

    public void setViewSize(CGSize size) {
        viewSize.width = size.width;
        viewSize.height = size.height;
        setOffset(0);
    }

    public CGSize getViewSize() {
        return CGSize.make(viewSize.width, viewSize.height);
    }

    /** The size of the content that scrolls. */
    @Override
    public void setContentSize(float w, float h) {
        super.setContentSize(w, h);
        if (container != null) {
            container.setContentSize(w, h);
            setOffset(0);
        }
    }

    /** Children go on the scrolling content. */
    @Override
    public CCNode addChild(CCNode child, int z, int tag) {
        return container.addChild(child, z, tag);
    }

    @Override
    public void removeChild(CCNode child, boolean cleanup) {
        container.removeChild(child, cleanup);
    }

    @Override
    public void removeAllChildren(boolean cleanup) {
        container.removeAllChildren(cleanup);
    }

    /**
     * Scrolls to distance from the start of the content: its left edge, or its top for
     * VERTICAL.
     */
    public void setOffset(float distance) {
        CGSize c = container.getContentSize();
        if (scrollDirection == HORIZONTAL) {
            moveContentTo(-distance, 0);
        } else {
            moveContentTo(0, viewSize.height - c.height + distance);
        }
    }

    /** Puts the content's origin at offset in the view, at once or in a short slide. */
    public void setContentOffset(CGPoint offset, boolean animated) {
        if (contentAnimation != null) {
            container.stopAction(contentAnimation);
            contentAnimation = null;
        }
        if (animated) {
            contentAnimation = container.runAction(new CCMoveTo(ANIMATION_TIME, offset) {
                @Override
                public void update(float t) {
                    super.update(t);
                    contentMoved();
                }
            });
        } else {
            moveContentTo(offset.x, offset.y);
        }
    }

    /** How far the current (or last) touch has dragged. */
    public float getMoveDistance() {
        return moveDistance;
    }

    protected void moveContentTo(float x, float y) {
        container.setPosition(x, y);
        contentMoved();
    }

    /** Called whenever the content moved. */
    protected void contentMoved() {
    }

    private void scrollBy(float dx, float dy) {
        CGPoint p = container.getPosition();
        CGSize c = container.getContentSize();
        if (scrollDirection == HORIZONTAL) {
            float min = Math.min(0, viewSize.width - c.width);
            moveContentTo(Math.max(min, Math.min(0, p.x + dx)), p.y);
        } else {
            float min = viewSize.height - c.height;
            moveContentTo(p.x, Math.max(min, Math.min(Math.max(0, min), p.y + dy)));
        }
    }

    // ---- touches ----

    @Override
    public void onEnter() {
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, false);
        super.onEnter();
    }

    @Override
    public void onExit() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        touchPointer = -1;
        super.onExit();
    }

    private boolean isShown() {
        for (CCNode n = this; n != null; n = n.getParent()) {
            if (!n.getVisible()) {
                return false;
            }
        }
        return true;
    }

    protected CGPoint touchPoint(MotionEvent event, int index) {
        CGPoint gl = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(index), event.getY(index)));
        return convertToNodeSpace(gl);
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        if (touchPointer >= 0 || !isShown()) {
            return false;
        }
        int index = event.getActionIndex();
        CGPoint p = touchPoint(event, index);
        if (p.x < 0 || p.y < 0 || p.x > viewSize.width || p.y > viewSize.height) {
            return false;
        }
        if (contentAnimation != null) {
            container.stopAction(contentAnimation);
            contentAnimation = null;
        }
        touchPointer = event.getPointerId(index);
        lastPoint = p;
        moveDistance = 0;
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        int index = touchPointer < 0 ? -1 : event.findPointerIndex(touchPointer);
        if (index < 0) {
            return false;
        }
        CGPoint p = touchPoint(event, index);
        float d = scrollDirection == HORIZONTAL ? p.x - lastPoint.x : p.y - lastPoint.y;
        moveDistance += Math.abs(d);
        lastPoint = p;
        if (scrollDirection == HORIZONTAL) {
            scrollBy(d, 0);
        } else {
            scrollBy(0, d);
        }
        return true;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        int index = event.getActionIndex();
        if (event.getPointerId(index) != touchPointer) {
            return false;
        }
        touchPointer = -1;
        touchEnded(touchPoint(event, index));
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        touchPointer = -1;
        return true;
    }

    /** A touch that began in the view ended at point (in this node's space). */
    protected void touchEnded(CGPoint point) {
    }
}
