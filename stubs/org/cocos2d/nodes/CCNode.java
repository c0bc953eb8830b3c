// Stand-in for the cocos2d-android engine (no registry serves it): the scene-graph node, written from
// the app's calls. No GL drawing: it keeps the tree, the geometry (position, anchor, size, scale,
// rotation) and runs actions and timers through the director's frames on the main looper.
package org.cocos2d.nodes;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
    public static final int kCCNodeTagInvalid = -1;

    protected final CGPoint position_ = CGPoint.zero();
    protected final CGPoint anchorPoint_ = CGPoint.zero();
    protected final CGSize contentSize_ = CGSize.zero();
    protected boolean isRelativeAnchorPoint_ = true;
    protected float scaleX_ = 1;
    protected float scaleY_ = 1;
    protected float rotation_;
    protected boolean visible_ = true;
    protected int zOrder_;
    protected int tag_ = kCCNodeTagInvalid;
    protected Object userData;
    protected boolean isRunning_;
    protected CCNode parent_;
    protected final List<CCNode> children_ = new ArrayList<>();

    public CCNode() {
    }

    public static CCNode node() {
        return new CCNode();
    }

    // ---- tree ----

    public CCNode addChild(CCNode child) {
        return addChild(child, child.zOrder_, child.tag_);
    }

    public CCNode addChild(CCNode child, int z) {
        return addChild(child, z, child.tag_);
    }

    public CCNode addChild(CCNode child, int z, int tag) {
        if (child.parent_ != null) {
            throw new IllegalStateException("child already added to a parent");
        }
        child.tag_ = tag;
        insertChild(child, z);
        child.parent_ = this;
        if (isRunning_) {
            child.onEnter();
            child.onEnterTransitionDidFinish();
        }
        return this;
    }

    private void insertChild(CCNode child, int z) {
        int i = 0;
        while (i < children_.size() && children_.get(i).zOrder_ <= z) {
            i++;
        }
        child.zOrder_ = z;
        children_.add(i, child);
    }

    public void reorderChild(CCNode child, int z) {
        if (children_.remove(child)) {
            insertChild(child, z);
        }
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || !children_.contains(child)) {
            return;
        }
        if (isRunning_) {
            child.onExit();
        }
        if (cleanup) {
            child.cleanup();
        }
        child.parent_ = null;
        children_.remove(child);
    }

    public void removeChildByTag(int tag, boolean cleanup) {
        removeChild(getChildByTag(tag), cleanup);
    }

    public void removeAllChildren(boolean cleanup) {
        for (CCNode child : new ArrayList<>(children_)) {
            removeChild(child, cleanup);
        }
    }

    public void removeFromParentAndCleanup(boolean cleanup) {
        if (parent_ != null) {
            parent_.removeChild(this, cleanup);
        }
    }

    public CCNode getChildByTag(int tag) {
        for (CCNode child : children_) {
            if (child.tag_ == tag) {
                return child;
            }
        }
        return null;
    }

    /** The children in drawing order (ascending z). The live list. */
    public List<CCNode> getChildren() {
        // This list always exists and is simply empty when the node has no children, whereas
        // cocos2d-android creates a node's child list on its first addChild, so there getChildren
        // gives null until a child is added.
        return children_;
    }

    /** The child drawn last (highest z), or null when there is none. */
    public CCNode getTopInZOrder() {
        return children_.isEmpty() ? null : children_.get(children_.size() - 1);
    }

    public CCNode getParent() {
        return parent_;
    }

    public int getZOrder() {
        return zOrder_;
    }

    public int getTag() {
        return tag_;
    }

    public void setTag(int tag) {
        tag_ = tag;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public boolean getVisible() {
        return visible_;
    }

    public void setVisible(boolean visible) {
        visible_ = visible;
    }

    public boolean isRunning() {
        return isRunning_;
    }

    // ---- geometry ----

    public void setPosition(float x, float y) {
        position_.x = x;
        position_.y = y;
    }

    public void setPosition(CGPoint p) {
        setPosition(p.x, p.y);
    }

    public CGPoint getPosition() {
        return CGPoint.make(position_.x, position_.y);
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint_.x = x;
        anchorPoint_.y = y;
    }

    public void setAnchorPoint(CGPoint p) {
        setAnchorPoint(p.x, p.y);
    }

    public void setRelativeAnchorPoint(boolean relative) {
        isRelativeAnchorPoint_ = relative;
    }

    public void setContentSize(CGSize size) {
        setContentSize(size.width, size.height);
    }

    public void setContentSize(float w, float h) {
        contentSize_.width = w;
        contentSize_.height = h;
    }

    public CGSize getContentSize() {
        return CGSize.make(contentSize_.width, contentSize_.height);
    }

    public void setScale(float s) {
        scaleX_ = s;
        scaleY_ = s;
    }

    public float getScale() {
        return scaleX_;
    }

    public void setScaleX(float s) {
        scaleX_ = s;
    }

    public void setScaleY(float s) {
        scaleY_ = s;
    }

    public float getScaleX() {
        return scaleX_;
    }

    public float getScaleY() {
        return scaleY_;
    }

    /** Degrees, clockwise. */
    public void setRotation(float degrees) {
        rotation_ = degrees;
    }

    public float getRotation() {
        return rotation_;
    }

    /** A point of this node's space in its parent's space. */
    public CGPoint convertToParentSpace(float x, float y) {
        float ax = anchorPoint_.x * contentSize_.width;
        float ay = anchorPoint_.y * contentSize_.height;
        float lx = (x - ax) * scaleX_;
        float ly = (y - ay) * scaleY_;
        double r = Math.toRadians(rotation_);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        float px = lx * cos + ly * sin + position_.x;
        float py = -lx * sin + ly * cos + position_.y;
        if (!isRelativeAnchorPoint_) {
            px += ax;
            py += ay;
        }
        return CGPoint.make(px, py);
    }

    /** A point of the parent's space in this node's space. */
    public CGPoint convertFromParentSpace(float x, float y) {
        float ax = anchorPoint_.x * contentSize_.width;
        float ay = anchorPoint_.y * contentSize_.height;
        float dx = x - position_.x;
        float dy = y - position_.y;
        if (!isRelativeAnchorPoint_) {
            dx -= ax;
            dy -= ay;
        }
        double r = Math.toRadians(rotation_);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        float lx = dx * cos - dy * sin;
        float ly = dx * sin + dy * cos;
        return CGPoint.make(lx / scaleX_ + ax, ly / scaleY_ + ay);
    }

    /** The node's content rectangle in its parent's space. */
    public CGRect getBoundingBox() {
        CGPoint[] c = {
                convertToParentSpace(0, 0),
                convertToParentSpace(contentSize_.width, 0),
                convertToParentSpace(0, contentSize_.height),
                convertToParentSpace(contentSize_.width, contentSize_.height)};
        float minX = c[0].x, maxX = c[0].x, minY = c[0].y, maxY = c[0].y;
        for (CGPoint p : c) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        return CGRect.make(minX, minY, maxX - minX, maxY - minY);
    }

    public CGPoint convertToWorldSpace(float x, float y) {
        CGPoint p = CGPoint.make(x, y);
        for (CCNode n = this; n != null; n = n.parent_) {
            p = n.convertToParentSpace(p.x, p.y);
        }
        return p;
    }

    public CGPoint convertToNodeSpace(float x, float y) {
        List<CCNode> chain = new ArrayList<>();
        for (CCNode n = this; n != null; n = n.parent_) {
            chain.add(0, n);
        }
        CGPoint p = CGPoint.make(x, y);
        for (CCNode n : chain) {
            p = n.convertFromParentSpace(p.x, p.y);
        }
        return p;
    }

    public CGPoint convertToNodeSpace(CGPoint world) {
        return convertToNodeSpace(world.x, world.y);
    }

    public CGPoint convertToWorldSpace(CGPoint p) {
        return convertToWorldSpace(p.x, p.y);
    }

    /** The event's first pointer (view coordinates) in this node's space. */
    public CGPoint convertTouchToNodeSpace(MotionEvent event) {
        CGPoint gl = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
        return convertToNodeSpace(gl);
    }

    // ---- life cycle ----

    public void onEnter() {
        isRunning_ = true;
        for (CCNode child : new ArrayList<>(children_)) {
            child.onEnter();
        }
        CCActionManager.sharedManager().resumeTarget(this);
        CCScheduler.sharedScheduler().setPaused(this, false);
        CCDirector.sharedDirector().requestFrame();
    }

    public void onEnterTransitionDidFinish() {
        for (CCNode child : new ArrayList<>(children_)) {
            child.onEnterTransitionDidFinish();
        }
    }

    public void onExit() {
        CCActionManager.sharedManager().pauseTarget(this);
        CCScheduler.sharedScheduler().setPaused(this, true);
        isRunning_ = false;
        for (CCNode child : new ArrayList<>(children_)) {
            child.onExit();
        }
    }

    /** Stops the actions and timers of this node and its children. */
    public void cleanup() {
        stopAllActions();
        unscheduleAllSelectors();
        for (CCNode child : new ArrayList<>(children_)) {
            child.cleanup();
        }
    }

    /** No GL drawing in this stand-in; subclasses may override. */
    public void draw(GL10 gl) {
    }

    // ---- actions and timers ----

    public CCAction runAction(CCAction action) {
        CCActionManager.sharedManager().addAction(action, this, !isRunning_);
        CCDirector.sharedDirector().requestFrame();
        return action;
    }

    public void stopAction(CCAction action) {
        CCActionManager.sharedManager().removeAction(action);
    }

    public void stopAllActions() {
        CCActionManager.sharedManager().removeAllActions(this);
    }

    public int numberOfRunningActions() {
        return CCActionManager.sharedManager().numberOfRunningActions(this);
    }

    /** Called every frame. */
    public void schedule(UpdateCallback callback) {
        schedule(callback, 0);
    }

    /** Called every interval seconds. */
    public void schedule(UpdateCallback callback, float interval) {
        schedule(callback, interval, -1, 0);
    }

    /** Called after delay seconds, then repeat more times every interval seconds (-1: for ever). */
    public void schedule(UpdateCallback callback, float interval, int repeat, float delay) {
        CCScheduler.sharedScheduler().schedule(callback, this, interval, repeat, delay, !isRunning_);
        CCDirector.sharedDirector().requestFrame();
    }

    public void unschedule(UpdateCallback callback) {
        CCScheduler.sharedScheduler().unschedule(callback, this);
    }

    public void unscheduleAllSelectors() {
        CCScheduler.sharedScheduler().unscheduleAll(this);
    }
}
