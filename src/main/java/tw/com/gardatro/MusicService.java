/*
 * Hosts a single ExoPlayer for music playback and drives the bound MusicManager and its activity
 * from player events. MusicManager binds through LocalBinder and registers a ManagerBridge. The
 * player listener then casts that callback to reach the manager's view, controller and the
 * MusicViewActivity behind its progress listener. playbackState and targetState are shared ints.
 * In the shown code they hold 0 after create, release or stop, 1 after setVideoUri prepares, 3
 * after startPlayback, 4 after a pause or the end of a track, and -1 on error. Intents sent to
 * onStartCommand map actions onto the same pause, resume and skip paths.
 */
package tw.com.gardatro;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import org.cocos2d.R;
import org.cocos2d.sound.SoundEngine;

import q7.DownloadManager;
import n7.FlowRequest;
import j7.AppSession;
import tw.com.gardatro.flow.step.BookFlowStep;
import b8.Logger;
import util.MusicNotifier;
import util.ResourceManager;

public class MusicService extends Service {
    /**
     * targetState records the state requested last (3 from startPlayback, 4 from pausePlayback).
     * The ready callback starts playback only when it is 3.
     */
    public int targetState = 0;
    /**
     * MusicManager reads this field directly, for example in isPlaying and start.
     */
    public int playbackState = 0;
    interface PlaybackCallback  {
    }

    private PlaybackCallback playbackCallback;
    private Uri videoUri;
    private SimpleExoPlayer player;
    private MusicNotifier playerHelper;
    /**
     * Set in onCreate; setVideoUri uses it as the context for its broadcast, so that method must
     * run after onCreate.
     */
    private MusicService self;
    /**
     * Cached by startPlayback and returned only while the service is in a playable state.
     */
    private long duration;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public final void onPlayerError(@NonNull ExoPlaybackException playbackException) {
            Player.Listener.super.onPlayerError(playbackException);
            // Both states become -1, which isInPlayableState treats as not playable, so position,
            // seek and duration calls stop reaching the player.
            playbackState = -1;
            targetState = -1;
            if (playbackCallback != null) {
                PlaybackCallback playbackCallback = MusicService.this.playbackCallback;
                ManagerBridge managerBridge = (ManagerBridge) playbackCallback;
                MusicManager musicManager = managerBridge.manager;
                if (musicManager.mediaController != null) {
                    musicManager.mediaController.hide();
                }
                // The loading overlay is hidden and the activity is told to show its own error
                // view before any dialog appears.
                musicManager.setIsLoadingShow(4);
                ((MusicViewActivity) musicManager.progressListener).showPlaybackError();
                // The dialog is only built while the manager is attached to a window, because it
                // needs a window to show in.
                if (musicManager.getWindowToken() != null) {
                    // The title and button texts are looked up by name among the platform's own
                    // string resources.
                    Resources resources = Resources.getSystem();
                    int buttonId = resources.getIdentifier("VideoView_error_button", "string", "android");
                    int titleId = resources.getIdentifier("VideoView_error_title", "string", "android");
                    String message = playbackException.getMessage();
                    AlertDialog.Builder builder = new AlertDialog.Builder(musicManager.context);
                    builder.setTitle(titleId).setPositiveButton(buttonId, new PlaybackErrorListener(managerBridge)).setCancelable(false);
                    if (message != null) {
                        Logger.warn(message);
                    }
                    // The fixed text is the fallback; it is replaced with the exception message
                    // whenever one is present.
                    builder.setMessage("播放管理器未被預期的錯誤");
                    if (message != null) {
                        builder.setMessage(message);
                    }
                    builder.show();
                }
            }
        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int state) {
            switch (state) {
                // Player ended: it rewinds to 0 and waits there, paused, while the activity
                // advances (a next track gets a new player).
                case 4:
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                    playbackState = 4;
                    if (playbackCallback != null) {
                        PlaybackCallback playbackCallback = MusicService.this.playbackCallback;
                        ((MusicViewActivity) ((ManagerBridge) playbackCallback).manager.progressListener).advanceFromController();
                        MyMediaController myMediaController = ((ManagerBridge) playbackCallback).manager.mediaController;
                        if (myMediaController != null) {
                            myMediaController.hide();
                            // Both paths return, so the ended case never reaches the ready
                            // handling below.
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
                case 3:
                    // Runs on the ready state only when playback is wanted; a ready state with
                    // playWhenReady false is ignored.
                    if (playWhenReady) {
                        if (playbackCallback != null) {
                            PlaybackCallback playbackCallback3 = MusicService.this.playbackCallback;
                            int i2 = playbackState;
                            MusicManager musicManager = ((ManagerBridge) playbackCallback3).manager;
                            // The overlay is hidden only when the state is already 3. On the first
                            // ready after setVideoUri, the state is still 1, so the overlay stays
                            // until the position poll sees movement.
                            if (i2 == 3) {
                                musicManager.setLoadingMessage("");
                                musicManager.setIsLoadingMessageShow(4);
                                musicManager.setIsLoadingShow(4);
                            }
                            // The video size is set to the same 1280x720 that
                            // MusicManager.onMeasure reports, so the surface size check can match.
                            musicManager.videoWidth = 1280;
                            musicManager.videoHeight = 720;
                            musicManager.getHolder().setFixedSize(musicManager.videoWidth, musicManager.videoHeight);
                            Logger.warn("media width/height:" + musicManager.videoWidth + "," + musicManager.videoHeight);
                            musicManager.requestLayout();
                            musicManager.invalidate();
                        }
                        if (playbackCallback != null) {
                            PlaybackCallback playbackCallback4 = MusicService.this.playbackCallback;
                            ManagerBridge managerBridge = (ManagerBridge) playbackCallback4;
                            Context context = managerBridge.manager.context;
                            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                            if (runningAppProcesses != null) {
                                // 以最後一個符合套件名稱的程序判斷是否在背景
                                boolean inBackground = true;
                                // The loop does not stop on a match, so the last matching process
                                // decides. If no process matches, inBackground stays true and the
                                // UI updates below are skipped.
                                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                                    if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
                                        int importance = runningAppProcessInfo.importance;
                                        // A process counts as foreground only when its importance
                                        // is 100 or 200; any other value, including 400, marks it
                                        // as in the background.
                                        inBackground = importance == 400 || importance != 100 && importance != 200;
                                    }
                                }
                                if (!inBackground) {
                                    if (managerBridge.manager.progressListener != null) {
                                        ((MusicViewActivity) managerBridge.manager.progressListener).showFallbackBackground();
                                    }
                                    if (managerBridge.manager.mediaController != null) {
                                        managerBridge.manager.mediaController.setEnabled(true);
                                    }
                                    managerBridge.manager.videoWidth = 1280;
                                    managerBridge.manager.videoHeight = 720;
                                    // The seek and pause capabilities are turned on here, on a
                                    // ready event while in the foreground.
                                    managerBridge.manager.canSeekBackward = true;
                                    managerBridge.manager.canPause = true;
                                    managerBridge.manager.canSeekForward = true;
                                    Logger.warn("mVideoWidth:" + managerBridge.manager.videoWidth + ",mVideoHeight:" + managerBridge.manager.videoHeight + ", mCurrentState:" + managerBridge.manager.service.playbackState);
                                    if (managerBridge.manager.videoWidth != 0 && managerBridge.manager.videoHeight != 0) {
                                        managerBridge.manager.getHolder().setFixedSize(managerBridge.manager.videoWidth, managerBridge.manager.videoHeight);
                                        // Playback is driven from here only when the surface
                                        // already has the video size; otherwise surfaceChanged
                                        // starts it later.
                                        if (managerBridge.manager.surfaceWidth == managerBridge.manager.videoWidth && managerBridge.manager.surfaceHeight == managerBridge.manager.videoHeight) {
                                            // targetState 3 means startPlayback ran earlier, so
                                            // playback is started and the controller is shown.
                                            if (managerBridge.manager.service.targetState == 3) {
                                                managerBridge.manager.start();
                                                if (managerBridge.manager.mediaController != null) {
                                                    managerBridge.manager.mediaController.show();
                                                }
                                            } else if (!managerBridge.manager.isPlaying() && managerBridge.manager.getCurrentPosition() > 0 && managerBridge.manager.mediaController != null) {
                                                managerBridge.manager.mediaController.showWithTimeout(0);
                                            }
                                        }
                                    } else if (managerBridge.manager.service.targetState == 3) {
                                        managerBridge.manager.start();
                                    }
                                    // attachMediaController re-anchors the controller, shows the
                                    // loading overlay and starts another position poll.
                                    managerBridge.manager.attachMediaController();
                                    managerBridge.manager.mediaController.refresh();
                                }
                            }
                        }
                        // Runs on every ready event with playWhenReady, even without a callback.
                        // It caches the duration and sets both states to 3.
                        startPlayback();
                    }
            }
        }
    };

    /**
     * Returned from onBind so that a client in the same process can get this service object
     * directly.
     */
    public final class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    @Nullable
    public final IBinder onBind(Intent intent) {
        // A new binder is returned on each bind, and every binder returns this same service.
        return new LocalBinder();
    }

    public final long getPlayerPosition() {
        // Returns 0 whenever the service is not playable, including when there is no player.
        if (isInPlayableState()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public final long getPlayerDuration() {
        if (isInPlayableState()) {
            return duration;
        }
        // Outside a playable state, the cache is reset to -1 so that a stale duration is not
        // returned later.
        duration = -1;
        return -1;
    }

    public final SimpleExoPlayer getPlayer() {
        return player;
    }

    public final boolean isInPlayableState() {
        // Playable means a player exists and the state is not -1, 0, 1 or 5. States 3 and 4 count
        // as playable.
        return (player == null || playbackState == -1 || playbackState == 0 || playbackState == 1 || playbackState == 5) ? false : true;
    }

    public final void pausePlayback() {
        // Only a player that is actually playing is paused and reported to the notifier.
        if (player != null && player.isPlaying()) {
            player.pause();
            player.setPlayWhenReady(false);
            playbackState = 4;
            playerHelper.onPaused(this);
        }
        // Set even when nothing was paused, so a later ready event does not auto-start through the
        // targetState check.
        targetState = 4;
    }

    public final void releasePlayer() {
        if (player != null) {
            // The notifier is told before the player is released. targetState is left unchanged,
            // unlike in stopPlayback.
            playerHelper.onReleased(this);
            player.release();
            player = null;
            playbackState = 0;
        }
    }

    public final void seekTo(int n) {
        // Seeks are dropped unless the player is in a playable state.
        if (isInPlayableState()) {
            player.seekTo(n);
        }
    }

    public final void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public final void setVideoUri(Uri uri) {
        videoUri = uri;

        Context context = self;
        {
            // Broadcasts a pause command to other music players; only receivers holding the named
            // permission receive it.
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            context.sendBroadcast(intent, "permission.ALLOW_INCOMING");
        }
        // Any previous player is released first, so exactly one player exists after a successful
        // call.
        releasePlayer();
        try {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(this, adaptiveTrackSelectionFactory);
            // The buffer holds between 50000 and 50000 ms of media. Playback starts after 2500 ms
            // are buffered, or 5000 ms after a rebuffer. Memory is allocated in 65536-byte
            // segments.
            DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 65536)).setBufferDurationsMs(50000, 50000, 2500, 5000).setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(defaultTrackSelector).setLoadControl(defaultLoadControl).build();
            player.addListener(playerListener);
            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
            MediaItem fromUri = MediaItem.fromUri(videoUri);
            ProgressiveMediaSource createMediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(fromUri);
            player.prepare(createMediaSource);
            // The player starts on its own once ready, which triggers the ready branch of the
            // listener.
            player.setPlayWhenReady(true);
            playbackState = 1;
        } catch (IllegalArgumentException e) {
            // A failed build leaves both states at -1. player may still point at a partly built
            // instance.
            playbackState = -1;
            targetState = -1;
        }
    }

    /**
     * Only bookkeeping: it does not change the player itself. It caches the duration, marks both
     * states as 3 and tells the notifier.
     */
    public final void startPlayback() {
        if (player != null) {
            duration = player.getDuration();
        }
        playbackState = 3;
        targetState = 3;
        playerHelper.onPlaying(this, false);
    }

    public final void resumePlayback() {
        // Does nothing without a player; the state goes back to 3 through the listener's ready
        // callback, not here.
        if (player != null && !player.isPlaying()) {
            player.setPlayWhenReady(true);
            if (playbackCallback != null) {
                ((ManagerBridge) playbackCallback).manager.mediaController.refresh();
            }
        }
    }

    public final void stopPlayback() {
        // Unlike releasePlayer, this also stops the player, resets targetState and does not call
        // the notifier.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            player = null;
            playbackState = 0;
            targetState = 0;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // self must be set before setVideoUri runs, because that method uses it as its context.
        self = this;
        playbackState = 0;
        targetState = 0;
        playerHelper = new MusicNotifier(this);
        playerHelper.onPlaying(this, true);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "start":
                        // "start" only refreshes an already playing state: it caches the duration
                        // again and notifies the notifier. It does not start the player.
                        if (playbackState == 3) {
                            startPlayback();
                        }
                        break;
                    case "play":
                        resumePlayback();
                        break;
                    case "next":
                        if (playbackCallback != null) {
                            // Track changes are handled by the activity reached through the
                            // manager's progress listener; without a callback these actions do
                            // nothing.
                            MusicViewActivity mva = (MusicViewActivity) ((ManagerBridge) playbackCallback).manager.progressListener;
                            mva.skipToNext();
                        }
                        break;
                    case "last":
                        if (playbackCallback != null) {
                            MusicViewActivity mvas = (MusicViewActivity) ((ManagerBridge) playbackCallback).manager.progressListener;
                            mvas.skipToPrevious();
                        }
                        break;
                    case "pause":
                        pausePlayback();
                        break;
                }
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Before shutdown, a flow request for the current book is queued with the download
        // manager.
        DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));

        AppSession.getInstance().detachService(this);
        // Playback is stopped and released first, and then the service is stopped and the manager
        // unbinds.
        stopPlayback();
        if (playbackCallback != null) {
            MusicManager manager = ((ManagerBridge) playbackCallback).manager;
            Context context = App.getInstance();
            context.stopService(new Intent(context, MusicService.class));
            manager.unbindFromService();
        }

        // The sound engine and shared resources are also cleared, whether or not a manager was
        // bound.
        SoundEngine.sharedEngine().stopSound();
        SoundEngine.sharedEngine().realesAllSounds();
        ResourceManager.getInstance().release();
        super.onTaskRemoved(intent);
    }
}
