/*
 * Shows music playback on a fixed 1280x720 surface and routes user input to a bound MusicService.
 * startService starts the service and binds it; the connection stores the service and registers a
 * ManagerBridge so the service's player listener can update this view, its controller and the
 * hosting activity. Most calls forward to the service once it is bound. setMediaController and
 * attachMediaController hook up the controller and a loading overlay. A handler polls the play
 * position once a second and hides the overlay when the position moves.
 */
package tw.com.gardatro;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.gardatro.funpark.R;

import session.ServiceStartTask;
import b8.Logger;

public class MusicManager extends SurfaceView implements MyMediaController.MediaPlayerControl {

    public static final int ZERO = 0;

    protected View loadingView;
    protected TextView loadingMessageView;
    Context context;
    MusicService service;
    /**
     * All three stay false until the service's ready callback sets them to true; the controller
     * reads them through canPause, canSeekBackward and canSeekForward.
     */
    boolean canPause, canSeekForward, canSeekBackward;
    /**
     * The service sets the video size to 1280x720 on each ready event, and it is compared with the
     * surface size before playback starts.
     */
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;
    MyMediaController mediaController;
    ProgressListener progressListener;

    /**
     * Playback starts here only once the surface size equals the video size. onMeasure fixes the
     * view at 1280x720 and the service sets 1280x720 as the video size, so the surface reaching
     * that size after a ready event leads to start().
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            boolean isValidState = videoWidth == width && videoHeight == height;
            if (service != null && service.getPlayer() != null && isValidState) {
                start();
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };
    @SuppressLint("HandlerLeak")
    protected Handler progressHandler = new Handler() {
        int lastPosition = 0;

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    int pos = MusicManager.this.getCurrentPosition();
                    // A changed position means media is playing, so the loading overlay is made
                    // invisible (4 is View.INVISIBLE).
                    if (lastPosition != pos) {
                        MusicManager.this.setIsLoadingShow(4);
                    }
                    lastPosition = pos;
                    // Each poll is aimed at the next whole second of the position. For example, at
                    // position 2300 ms the delay is 1000 - 300 = 700 ms.
                    sendMessageDelayed(obtainMessage(1), 1000 - (lastPosition % 1000));
                    break;
                case 2:
                    // 停止偵測播放位置
                    Logger.debug("DETECT_STOP" + "..pos:" + lastPosition);
                    // Removing every pending message 1 ends the re-posting loop.
                    removeMessages(1);
                    break;
            }
        }
    };
    /**
     * Passed to the service on connect; the service casts its callback back to ManagerBridge to
     * reach this view.
     */
    private final ManagerBridge serviceCallback = new ManagerBridge(this);
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // This cast relies on MusicService.onBind returning a LocalBinder, which only works
            // for a binding in the same process.
            service = ((MusicService.LocalBinder) iBinder).getService();
            service.setPlaybackCallback(serviceCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Methods that check service for null do nothing or return defaults after this point.
            service = null;
        }
    };

    private void toggleControllerVisibility() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    public MusicManager(Context context2) {
        super(context2);
        initVideoView();
        this.context = context2;
    }

    public MusicManager(Context context2, AttributeSet attributeSet) {
        this(context2, attributeSet, 0);
        // The three-argument constructor has already run initVideoView, and the context is set
        // again here.
        initVideoView();
        this.context = context2;
    }

    public MusicManager(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        initVideoView();
        this.context = context2;
    }

    private void initVideoView() {
        Logger.debug("initVideoView");
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(3);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Focus is requested so that onKeyDown receives media and D-pad keys.
        requestFocus();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The fixed 1280x720 matches the video size the service
        // assigns, which lets the equality check in surfaceChanged pass.
        setMeasuredDimension(1280, 720);
    }

    public void setPlayProgressListener(ProgressListener progressListener2) {
        this.progressListener = progressListener2;
    }

    @Override
    public final boolean canPause() {
        return this.canPause;
    }

    @Override
    public final boolean canSeekBackward() {
        return this.canSeekBackward;
    }

    @Override
    public final boolean canSeekForward() {
        return this.canSeekForward;
    }

    @Override
    public final void onControllerHidden() {
    }

    @Override
    public final int getCurrentPosition() {
        // The service must be bound, since service is used without a null check. The result is 0
        // unless the service is in a playable state.
        return (int) this.service.getPlayerPosition();
    }

    @Override
    public final int getDuration() {
        // Returns the duration cached by the service's startPlayback, or -1 when the service is
        // not in a playable state.
        return (int) this.service.getPlayerDuration();
    }

    @Override
    public final boolean isPlaying() {
        if (service == null) {
            return false;
        }
        Logger.debug("isPlaying" + this.service.playbackState);
        // Only state 3, which the service's startPlayback sets, counts as playing. A paused or
        // ended player (state 4) does not.
        return this.service.playbackState == 3;
    }

    @Override
    public final void pause() {
        this.service.pausePlayback();
    }

    @Override
    public final void seekTo(int i) {
        this.service.seekTo(i);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Each touch shows or hides the controller once the service can play and a controller
        // exists.
        if (this.service != null && this.service.isInPlayableState() && this.mediaController != null) {
            toggleControllerVisibility();
        }
        // Returning false reports the touch as not handled, whether or not the controller was
        // toggled.
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // stop is false for back, volume, menu and call keys. Those keys skip the controller logic
        // and go straight to the default handling.
        boolean stop = (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CALL
                || keyCode == KeyEvent.KEYCODE_ENDCALL) ? false : true;
        if (this.service != null && this.service.isInPlayableState() && stop && this.mediaController != null) {
            // The headset button and the play/pause key toggle playback. The controller is shown
            // while paused and hidden while playing.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (this.service.getPlayer().isPlaying()) {
                    pause();
                    this.mediaController.show();
                } else {
                    Logger.debug("start-3");
                    this.service.resumePlayback();
                    this.mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!this.service.getPlayer().isPlaying()) {
                    Logger.debug("start-4");
                    // start() resumes when the service state is 4 (paused or ended); otherwise it
                    // calls startPlayback.
                    this.start();
                    this.mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (this.service.getPlayer().isPlaying()) {
                    pause();
                    this.mediaController.show();
                }
                return true;
            }
            // Other keys toggle the controller and are then also passed on to the default handler.
            toggleControllerVisibility();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent motionEvent) {
        if (this.service != null && this.service.isInPlayableState() && this.mediaController != null) {
            toggleControllerVisibility();
        }
        return false;
    }

    public void setMediaController(MyMediaController myMediaController) {
        // The old controller is hidden so that it does not stay on screen after it is replaced.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = myMediaController;
        attachMediaController();
    }

    /**
     * show is a View visibility value; this code passes 0 to show and 4 to hide.
     */
    public void setIsLoadingMessageShow(int show) {
        if (this.loadingMessageView != null) {
            this.loadingMessageView.setVisibility(show);
        }
    }

    public void setIsLoadingShow(int show) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(show);
        }
    }

    public void setLoadingMessage(String str) {
        if (this.loadingMessageView != null) {
            this.loadingMessageView.setText(str);
        }
    }

    public final void attachMediaController() {
        // Does nothing until the service is bound, a player exists and a controller is set. The
        // service calls this again from its ready callback.
        if (service != null && this.service.getPlayer() != null && this.mediaController != null) {
            this.mediaController.setMediaPlayer(this);
            // Anchors to the parent when there is one; otherwise there is no anchor yet.
            ViewGroup anchorView = this.getParent() instanceof ViewGroup ? (ViewGroup) this.getParent() : null;
            if (anchorView != null) {
                // The -1 values are MATCH_PARENT, so the overlay covers the whole parent.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
                // The overlay is inflated and added to the parent only once; later calls reuse it.
                if (loadingView == null) {
                    loadingView = LayoutInflater.from(context).inflate(2131558484, null);
                    loadingView.setBackgroundColor(Color.argb(195, 10, 10, 10));
                    loadingMessageView = (TextView) loadingView.findViewById(R.id.message);
                    anchorView.addView(loadingView, layoutParams);
                }
                // The overlay is shown (0 is View.VISIBLE) until the position poll or a ready
                // event hides it.
                setIsLoadingShow(0);
            }
            this.mediaController.setAnchorView(anchorView);
            // The controller is enabled only while the service reports a playable state.
            this.mediaController.setEnabled(this.service != null && this.service.isInPlayableState());
            // Starts the once-a-second position poll that hides the loading overlay when playback
            // moves.
            progressHandler.sendEmptyMessage(1);
        }
    }

    /**
     * The service must be running and bound before other methods can do anything. Until
     * onServiceConnected fires, service is null and the null-checking methods do nothing.
     */
    public final void startService() {
        Context context = App.getInstance();
        App mContext = App.getInstance();

        Logger.info("serviceIssue", "startService music");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Each failed attempt is logged and followed by a one-second sleep. The loop gives up
            // on the eleventh failure, when retry_times reaches 11.
            int retry_times = 0;
            while (true) {
                retry_times++;
                try {
                    Logger.info("serviceIssue", "startForegroundService");

                    Handler handler = new Handler(Looper.getMainLooper());
                    // On Android O and later, the start is posted to the main thread as a
                    // ServiceStartTask instead of starting the service directly here.
                    handler.post(new ServiceStartTask(mContext, 1));

                    break;
                } catch (Exception e) {
                    if (retry_times > 10) {
                        Logger.error("serviceIssue", "retry次數過多，放棄執行");
                        break;
                    } else {
                        Logger.error("serviceIssue", e.getMessage());
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        } else {
            mContext.startService(new Intent(mContext, MusicService.class));
        }

        // BIND_AUTO_CREATE creates the service if it is not yet running. service is set
        // asynchronously in onServiceConnected, not by the time this returns.
        context.bindService(new Intent(context, MusicService.class), serviceConnection,	Context.BIND_AUTO_CREATE);
    }

    public void setVideoURI(Uri uri) {
        // Does nothing before the service connects. The service releases any old player and
        // prepares a new one for this uri.
        if (service == null) return;

        service.setVideoUri(uri);
        requestLayout();
        invalidate();
    }

    public final void releasePlayer() {
        service.releasePlayer();
    }

    @Override
    public final void start() {
        if (this.service != null) {
            // State 4 is set by a pause or by the end of a track, so the player is resumed. Other
            // states go to startPlayback, which records the duration and marks the state as
            // playing.
            if (service.playbackState == 4) {
                service.resumePlayback();
            } else {
                service.startPlayback();
            }
        }
    }

    public final void stopPlayback() {
        if (service == null) return;

        service.stopPlayback();
    }

    public final int getPlaybackState() {
        if (service == null) {
            // 0 matches the service's initial idle state, so callers see idle before binding.
            return 0;
        }
        return this.service.playbackState;
    }

    public final void unbindFromService() {
        Context context = App.getInstance();
        try {
            // Context.unbindService throws IllegalArgumentException when the connection is not
            // bound, so repeated or early calls are ignored.
            context.unbindService(this.serviceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Has no methods; the service casts the listener to MusicViewActivity to call the activity
     * directly.
     */
    public interface ProgressListener {
    }
}
