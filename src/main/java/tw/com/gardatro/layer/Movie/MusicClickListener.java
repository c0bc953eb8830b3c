/*
 * Touch handler that swaps the running scene for a newly built MusicLayer scene, sliding it in
 * from the right over 0.5 seconds; click and cancel do no work.
 */
package tw.com.gardatro.layer.Movie;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.Music.MusicLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class MusicClickListener implements ClickableSprite.ClickListener {

    public MusicClickListener() {
    }

    @Override
    public final boolean onClick(ClickableSprite clickableSprite) {
        return true;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
        // MusicLayer comes from the Music package, so this is the only shown listener that leaves
        // the Movie package.
        CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, MusicLayer.scene()));
        return true;
    }
}
