/*
 * On touch, checks the network first: if connected it slides to the video and music chooser,
 * otherwise it shows a two-button reminder dialog that can open the system wireless settings.
 */
package tw.com.gardatro.layer;

import j7.AppSession;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;

import b8.NetworkUtil;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.Movie.VideoMusicChooseLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * The only category entry that needs a network connection. When connected, it slides to the video
 * and music chooser when a tap ends on the icon, with a 0.5 s slide in from the right.
 */
final class VideoMusicEntryListener implements ClickableSprite.ClickListener {
        @Override
        public void onCancel() {
        }

        @Override
        public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {

            // Checked on every touch through the director's application context, so a later tap
            // takes the other branch if connectivity has changed.
            if(NetworkUtil.isConnected(CCDirector.theApp)){
                CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, VideoMusicChooseLayer.scene()));
            }else{
                // The arguments run title, message, positive label and action, then negative label
                // and action; the message asks the user to turn on 3G or Wi-Fi.
                AppSession.getInstance().getLogin().showDialog("提醒",
                        "叮咚提醒您此操作需要網路連線喔！請開啟手機/平板的3G或Wi-Fi網路連線吧！",
                        "開啟網路連線", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Launched from the director's activity; the scene does not
                                // change, so after returning the user must tap the icon again.
                                CCDirector.sharedDirector().getActivity()
                                        .startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }, "暫時不開啟網路連線", new DialogInterface.OnClickListener() {
                            // The negative button only closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

            }

            // Returns true on both branches, including when no scene change happens.
            return true;
        }

        @Override
        public boolean onClick(ClickableSprite _sprite) {
            return true;
        }
}
