/*
 * Attaches the shared cocos2d director to a CCGLSurfaceView in a plain activity and feeds it
 * synthetic MotionEvents, recording in order which listener calls each sprite receives. Buttons
 * are stacked at the window centre to check swallowing and visibility. A drag over a swipe-enabled
 * page inside a parent that implements OnSpriteSwipeListener checks swipe delivery. The director
 * is ended after each test.
 */
package tw.com.gardatro.utilities.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.gardatro.layer.OnSpriteSwipeListener;

/** Touches reach sprites through the engine's dispatcher, and scene changes end on the looper. */
@RunWith(RobolectricTestRunner.class)
public class ClickableSpriteTest {
    private CCGLSurfaceView view;
    private CCScene scene;
    /**
     * Each entry is the sprite's name and the event; the list is final, so tests clear it rather
     * than replace it.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void attach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CCGLSurfaceView(activity);
        activity.setContentView(view);
        CCDirector.sharedDirector().attachInView(view);
        scene = CCScene.node();
        CCDirector.sharedDirector().runWithScene(scene);
        // Idling the main looper lets runWithScene's scene change finish before sprites are added.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void end() {
        // The director comes from sharedDirector and outlives the test, so it is ended here.
        CCDirector.sharedDirector().end();
    }

    /**
     * Each button is a transparent 100x100 sprite at the window centre, so later buttons lie
     * exactly on top of earlier ones. Its listener logs onClick as "down", onTouch as "tap" and
     * onCancel as "cancel", and returns true from both handlers.
     */
    private ClickableSprite button(String name) {
        CGSize win = CCDirector.sharedDirector().winSize();
        ClickableSprite s = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(100, 100));
        s.setPosition(win.width / 2, win.height / 2);
        s.setIsTargetTouchEnabled(true);
        s.setClickListener(new ClickableSprite.ClickListener() {
            @Override
            public void onCancel() {
                heard.add(name + " cancel");
            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
                heard.add(name + " tap");
                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {
                heard.add(name + " down");
                return true;
            }
        });
        scene.addChild(s);
        return s;
    }

    /** Touches at view coordinates (y down), from the first point to the last. */
    private void touch(long millis, float... xy) {
        long down = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < last; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    @Test
    public void theTopSpriteTakesTheTapAndSwallowsItUnlessToldNot() {
        button("under");
        ClickableSprite top = button("top");
        CGSize win = CCDirector.sharedDirector().winSize();
        float cx = win.width / 2;
        float cy = win.height / 2;

        // The top sprite swallows by default, so the one underneath hears nothing.
        touch(50, cx, cy, cx, cy);
        assertEquals(List.of("top down", "top tap"), heard);

        heard.clear();
        top.setSwallowsTargetTouches(false);
        touch(50, cx, cy, cx, cy);
        // With swallowing off, both sprites get down in top-first order, and then both get tap.
        assertEquals(List.of("top down", "under down", "top tap", "under tap"), heard);

        heard.clear();
        top.setVisible(false);
        // The hidden top sprite is skipped. The lift point is 200 below the centre, outside the
        // 100x100 sprite, so the sprite underneath gets cancel instead of tap.
        touch(50, cx, cy, cx, cy + 200);
        assertEquals(List.of("under down", "under cancel"), heard);
    }

    static class Shelf extends CCSprite implements OnSpriteSwipeListener {
        /**
         * Holds -1 until onSwipe stores a direction.
         */
        int direction = -1;

        @Override
        public void onSwipe(CCSprite sprite, int tag, int dir) {
            direction = dir;
        }
    }

    @Test
    public void aFastDragAcrossASpriteWithoutListenerIsASwipeToItsParent() {
        CGSize win = CCDirector.sharedDirector().winSize();
        Shelf shelf = new Shelf();
        ClickableSprite page = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(200, 200));
        page.setPosition(win.width / 2, win.height / 2);
        page.setCanSwipe(true);
        page.setIsTouchEnabled(true);
        shelf.addChild(page);
        scene.addChild(shelf);

        float cx = win.width / 2;
        float cy = win.height / 2;
        // Drags within 100 ms from 80 right of the centre, through the centre, to 80 left, across
        // a 200-wide page with no click listener; the parent shelf must receive direction 2.
        touch(100, cx + 80, cy, cx, cy, cx - 80, cy);
        assertEquals(2, shelf.direction);
    }
}
