/*
 * Plays a book's video attachments in a full-screen window, next to a list of titles the user can
 * pick from. onCreate builds the views, then either starts playback from a local attachment list
 * or queues a check request. startPlayback fills the list and resolves the current item's play URL
 * through a download-queue flow step, whose result is posted to the UI thread for the video view.
 * Listener classes and AppSession events call the static helpers here to advance, reload, toggle
 * fullscreen, recover from playback errors, and show or clear a rest overlay. currentIndex,
 * currentAttachment and errorCode are the state these paths share.
 */
package tw.com.gardatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.kai.android.simplelayout.SimpleLayout;

import j7.AppSession;
import app.CompletionListener;
import app.ConsumeTouchListener;
import app.ErrorDismissListener;
import app.ErrorListener;
import app.ErrorRetryListener;
import app.FacebookShareRunnable;
import app.FacebookShareTask;
import app.FullScreenClickListener;
import app.ItemClickListener;
import app.NextClickListener;
import app.PreparedListener;
import app.RestAlertClickListener;
import app.RestAlertCleanTask;
import app.RestAlertRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2d.nodes.CCDirector;

import b8.ImageLoader;
import b8.Logger;
import b8.NetworkUtil;
import device.DeviceInfo;
import event.AlertEvent;
import request.AttachmentCheckRequest;
import n7.FlowRequest;
import q7.DownloadManager;
import t7.AttachmentItem;
import t7.AttachmentList;
import t7.AttachmentParser;
import account.BackupUrlProvider;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.flow.step.AsyncFlowStep;
import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.utilities.Util;
import event.EventType;

public class MovieViewActivity extends Activity implements RunningObjectUIListener {
  /**
   * Set to true by releaseAndFinish; nothing in this class resets it, so it stays true for later
   * instances.
   */
  public static boolean exited = false;

  private ViewGroup overlayContainer;
  private ViewGroup header;
  private ViewGroup centerPanel;
  private LinearLayout bottomBar;
  private MyVideoView videoView;
  private MyMediaController mediaController;
  private ListView mediaList = null;

  private ImageView backButton;
  private ImageView nextButton;
  private ImageView coverImage;

  TextView titleText;
  TextView mediaTitleText;
  /**
   * Read once when the activity object is constructed; onCreate's existence check and
   * releaseAndFinish read currentBookId afresh instead.
   */
  String contentUid = AppSession.getInstance().currentBookId;
  /**
   * Raw list of AttachmentItem filled by populateAttachmentList; it is null until then, so
   * playNextAttachment relies on its catch.
   */
  ArrayList attachments = null;

  @SuppressWarnings("rawtypes")
  private ArrayList adapterData;
  /**
   * Set by the ResolveUrlStep constructor whenever a play request is built, and read by
   * handleError to choose a retry URL.
   */
  AttachmentItem currentAttachment = null;
  /**
   * Position in attachments of the item being played; selectAttachment sets it and
   * playNextAttachment increments it, even past the end.
   */
  int currentIndex = 0;

  /**
   * True while the header, bottom bar and player container are hidden; toggleFullscreen flips it
   * after switching.
   */
  public boolean fullscreen = false;
  private SimpleLayout playerContainer;
  /**
   * Snapshot of the center panel's original size and position, taken in onCreate and copied back
   * when fullscreen ends.
   */
  SimpleLayout.LayoutParams normalCenterParams = new SimpleLayout.LayoutParams(-1, -1);
  ViewGroup contentPanel;
  SimpleLayout.LayoutParams normalPanelParams = new SimpleLayout.LayoutParams(-1, -1);
  /**
   * Runnables reused by handleEvent for SHOW_REST_ALERT and CLEAN_REST_ALERT respectively.
   */
  RestAlertRunnable restAlertTask = new RestAlertRunnable(this);
  RestAlertCleanTask cleanRestAlertTask = new RestAlertCleanTask(this, 1);

  @Override
  protected final void onDestroy() {
    // Unregistering first stops AppSession from routing startPlayback or rest-alert work to this
    // activity after it is destroyed.
    AppSession.getInstance().removeListener(this);
    videoView.stopPlayback();
    super.onDestroy();
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Requests a full-screen window, clears the opposing force-not-fullscreen flag, and keeps the
    // screen on during playback.
    int FLAG_FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    getWindow().addFlags(FLAG_FULLSCREEN);
    int FLAG_FORCE_NOT_FULLSCREEN = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
    getWindow().clearFlags(FLAG_FORCE_NOT_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    AppSession m = AppSession.getInstance();
    // From here until onDestroy, handleEvent receives AlertEvent and rest-alert events.
    m.addListener(this);
    setContentView(R.layout.movie_view);
    overlayContainer = (ViewGroup) findViewById(R.id.statusOverlay);
    videoView = (MyVideoView) findViewById(R.id.surface_view);
    backButton = (ImageView) findViewById(R.id.back);
    nextButton = (ImageView) findViewById(R.id.next);
    coverImage = (ImageView) findViewById(R.id.movie_view_cover_image);
    titleText = (TextView) findViewById(R.id.title);
    mediaTitleText = (TextView) findViewById(R.id.movie_view_media_title);
    mediaList = (ListView) findViewById(R.id.movie_view_media_list);
    header = (ViewGroup) findViewById(R.id.header);
    centerPanel = (ViewGroup) findViewById(R.id.center);
    bottomBar = (LinearLayout) findViewById(R.id.bottom);
    playerContainer = (SimpleLayout) findViewById(R.id.player_container);
    contentPanel = (ViewGroup) findViewById(R.id.movie_content_panel);
    getBaseContext();

    // check tablet
    boolean tablet = DeviceInfo.isTablet();
    // Tablets get 120 pixels of padding above and below the content panel.
    if (tablet) {
      contentPanel.setPadding(0, 120, 0, 120);
    }
    // Values are copied rather than the reference kept, because toggleFullscreen mutates this same
    // params object in place.
    SimpleLayout.LayoutParams cl = (SimpleLayout.LayoutParams) centerPanel.getLayoutParams();
    normalCenterParams.width = cl.width;
    normalCenterParams.height = cl.height;
    normalCenterParams.x = cl.x;
    normalCenterParams.y = cl.y;
    // Only x and y are saved for the content panel; toggleFullscreen never changes its width or
    // height.
    cl = (SimpleLayout.LayoutParams) contentPanel.getLayoutParams();
    normalPanelParams.x = cl.x;
    normalPanelParams.y = cl.y;

    // show title
    String u = contentUid;
    Logger.debug("movie_content=" + u);

    // A NullPointerException here, for example from a null Contents result, is caught so the title
    // stays as laid out.
    try {
      Contents bd = DBRunner.shareInstance().getContentsByUid(u);
      if (bd.getName() != null)
        titleText.setText(bd.getName().trim());
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    // custom back button
    Bitmap backBtn = Util.loadBitmapFromAssets(this, "total/back.png", true);
    // When the asset is missing, the layout's own back image stays.
    if (backBtn != null) backButton.setImageBitmap(backBtn);

    nextButton.setImageResource(R.drawable.player_skip_forward);
    backButton.setOnClickListener(new BackClickListener(this, 1));
    nextButton.setOnClickListener(new NextClickListener(this, this));

    if (u != null) {
      String mc = "cover.jpg";
      // The cover path joins the content uid and cover.jpg; for example, uid abc gives
      // abc/cover.jpg where the separator is a slash.
      String fp = new StringBuilder(u).append(File.separator).append(mc).toString();
      Bitmap b = ImageLoader.loadBitmap(fp);
      if (b != null) coverImage.setImageBitmap(b);
    }

    // setup media player
    mediaController = new MyMediaController(this);
    // The controller and prepared listener are attached before any URI is set, so the first
    // preparation already reaches PreparedListener.
    mediaController.setFullScreenButtonClick(new FullScreenClickListener(this, 0));
    videoView.setMediaController(mediaController);

    videoView.setOnPreparedListener(new PreparedListener(this));

    // With a local attachment list, playback starts now. Otherwise pending downloads are cancelled
    // and an AttachmentCheckRequest is queued, and startPlayback can then be reached through
    // handleEvent's AlertEvent branch.
    if (AttachmentList.exists(AppSession.getInstance().currentBookId)) {
      startPlayback();
    } else {
      DownloadManager.cancelAll();
      DownloadManager.enqueue(new AttachmentCheckRequest(this, AppSession.getInstance().currentBookId));
    }

    // add db record
    try {
      // Records the book as read once per account and sub-account: a row is inserted only when the
      // three-column lookup finds nothing, so repeated views add no duplicates. Any failure, such
      // as missing login data, is printed and ignored.
      String accountId = AppSession.getInstance().loginData.account;
      String subAccountId = AppSession.getInstance().getString("_sub_user_logon_id_");
      String bookId = u;
      SQLiteDatabase db = AppSession.getInstance().database;
      Cursor cursor = db.query("AlreadyReadBook", new String[]{"accountID", "subAccountID", "bookID"},
        "accountID=? and subAccountID=? and bookID=?", new String[]{accountId, subAccountId, bookId}, null, null, null);
      boolean exist;
      // The cursor is closed in finally even if moveToFirst throws.
      try {
        exist = cursor.moveToFirst();
      } finally {
        cursor.close();
      }
      if (!exist) {
        ContentValues cv = new ContentValues();
        cv.put("accountID", accountId);
        cv.put("subAccountID", subAccountId);
        cv.put("bookID", bookId);
        db.insert("AlreadyReadBook", null, cv);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public final boolean onKeyDown(int keycode, KeyEvent keyEvent) {
    // Releases the player on back, then still passes the event to the default handling.
    if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode()) {
      releaseAndFinish();
    }
    return super.onKeyDown(keycode, keyEvent);
  }

  @Override
  protected final void onPause() {
    videoView.pause();
    super.onPause();
  }

  public static void exitFromUi(MovieViewActivity ui) {
    ui.releaseAndFinish();
  }

  private void releaseAndFinish() {
    videoView.stopPlayback();
    // cancelAll runs before the enqueue, so the new BookFlowStep request is not among what gets
    // cancelled.
    DownloadManager.cancelAll();
    DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
    mediaController.removeAllViews();
    MovieViewActivity.exited = true;
    finish();
  }

  public static void playNextAttachment(MovieViewActivity ui) {
    try {
      // Increments currentIndex before playing. Past the end, playAttachment does nothing but the
      // index stays advanced: with 3 items, index 2 becomes 3 and no request is queued. A null
      // attachments list throws here and is caught.
      if (ui.attachments.size() > 0) {
        ui.playAttachment(++ui.currentIndex);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void playAttachment(int index) {
    if (attachments.size() > 0) {
      Logger.debug("list_attachmentContent=" + attachments + "--index=" + index);
      // An out-of-range index returns silently. A valid one updates the media title and replaces
      // pending downloads with a flow request that resolves the item's play URL.
      if (index >= attachments.size()) return;
      AttachmentItem item = (AttachmentItem) attachments.get(index);
      mediaTitleText.setText(item.getTitle());
      DownloadManager.cancelAll();
      DownloadManager.enqueue(new FlowRequest(new ResolveUrlStep(contentUid, item)));
    }
  }

  /**
   * Flow step that fetches an attachment's URL data. The constructor marks the item as current, so
   * afterExecute and handleError work on the newest request.
   */
  final class ResolveUrlStep extends AsyncFlowStep {
    public ResolveUrlStep(String content, AttachmentItem attachmentItem) {
      super(content, attachmentItem);
      currentAttachment = attachmentItem;
    }

    @Override
    public final void afterExecute(Object obj) throws Exception {
      // The step result arrives as a StringBuilder, which AttachmentParser turns into resolutions
      // and an error code.
      StringBuilder theData = (StringBuilder) obj;
      String urlhost = theData.toString();

      AttachmentParser domain = AttachmentParser.parse(urlhost);

      try {
        if (currentAttachment != null) {
          // The item is reset before the new resolutions are set, and errorCode is kept for
          // handleError's choice of dialog.
          currentAttachment.reset();
          currentAttachment.resolutions = domain.getResolutions();
          errorCode = domain.getErrorCode();

          String urlAddress = currentAttachment.getPlayUrl();
          Logger.debug("movie-url-play2-" + urlAddress);
          // Playback goes through postPlayUrl, which runs it on the UI thread.
          postPlayUrl(MovieViewActivity.this, urlAddress);
        }
      } catch (NullPointerException e) {
        Logger.error(e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * Error code from the last parsed attachment response; handleError shows a different message
   * when it equals -32023.
   */
  int errorCode;

  /**
   * Rebuilds the list, installs the completion and error listeners, then plays currentIndex; the
   * AlertEvent branch of handleEvent calls it again.
   */
  public void startPlayback() {
    populateAttachmentList();

    videoView.setOnCompletionListener(new CompletionListener(this, 0));

    videoView.setOnErrorListener(new ErrorListener(this));

    playAttachment(currentIndex);
  }

  @SuppressWarnings("unchecked")
  private void populateAttachmentList() {
    // Rebuilt on each call, so repeated startPlayback calls replace the list instead of appending
    // to it.
    adapterData = new ArrayList<HashMap<String, String>>();
    AttachmentList attachmentContent = AttachmentList.load(contentUid);
    attachments = (ArrayList) attachmentContent.getItems();
    for (Iterator<AttachmentItem> iter = attachments.iterator(); iter.hasNext(); ) {
      AttachmentItem item = iter.next();
      HashMap<String, String> map = new HashMap<String, String>();
      // Each row holds one title under the key named in the adapter's from array, bound to
      // movie_view_list_text.
      map.put("標題", item.getTitle());
      adapterData.add(map);
    }

    SimpleAdapter adapter = new SimpleAdapter(this, (List<? extends java.util.Map<String, ?>>) adapterData, R.layout.movieviewlist, new String[]{"標題"}, new int[]{R.id.movie_view_list_text});
    mediaList.setAdapter(adapter);
    ItemClickListener itemListener = new ItemClickListener(this);

    mediaList.setOnItemClickListener(itemListener);
  }

  static void postPlayUrl(MovieViewActivity activity, String playUrl) {
    // runOnUiThread runs the call at once on the UI thread and posts it otherwise, so flow-step
    // callbacks can use this.
    activity.runOnUiThread(() -> MovieViewActivity.playUrl(activity, playUrl));
  }

  void showRestAlert() {
    LayoutInflater inflater = null;
    ImageButton restAlertButton = null;
    View restAlertMask = null;
    Logger.debug("schedule restalert..");
    AppSession.getInstance().resetRestTimer();

    inflater = LayoutInflater.from(this);
    // Inflated with attachToRoot false and added explicitly at the end, after any playing video
    // has been paused.
    restAlertMask = inflater.inflate(R.layout.rest_alert,
      overlayContainer, false);
    // Alpha 195 of 255 makes the mask dark and mostly opaque over the player.
    restAlertMask.setBackgroundColor(Color.argb(195, 10, 10, 10));
    restAlertMask.setOnTouchListener(new ConsumeTouchListener(0));

    restAlertButton = (ImageButton) restAlertMask.findViewById(R.id.rest_alert_button);
    restAlertButton.setOnClickListener(new RestAlertClickListener(this, 2));

    MyMediaController mController = this.mediaController;
    // doPauseResume flips the state, so it is called only while playing; otherwise a paused
    // video would start.
    if (mController != null) {
      if (mController.isPlaying())
        mController.doPauseResume();
    }

    // removeRestAlert later finds this mask under the overlay by the id rest_alert_mask.
    overlayContainer.addView(restAlertMask);
  }

  @Override
  public final void handleEvent(Object alertObj, Object... objects) {
    // AlertEvent is matched by type and the EventType constants by identity. Each action goes
    // through runOnUiThread because it touches views.
    if (alertObj instanceof AlertEvent) {
      runOnUiThread(this::startPlayback);

    } else if (EventType.SHOW_REST_ALERT == alertObj) {
      runOnUiThread(restAlertTask);

    } else if (EventType.CLEAN_REST_ALERT == alertObj) {
      runOnUiThread(cleanRestAlertTask);

    }
  }

  void enableControls() {
    // Re-enables the navigation that selectAttachment disabled and makes the video view's
    // background fully transparent (alpha 0).
    this.backButton.setEnabled(true);
    this.nextButton.setEnabled(true);
    this.videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
  }

  void playUrl(final String playUrl) {
    // Without a connection, nothing is set or started and the previous video state is left as it
    // was.
    if (NetworkUtil.isConnected(CCDirector.theApp)) {
      videoView.setVideoURI(Uri.parse(playUrl));
      videoView.requestFocus();
      videoView.start();
    }
  }

  public static void showRestAlert(MovieViewActivity activity) {
    activity.showRestAlert();
  }

  public static void selectAttachment(MovieViewActivity ui, int index) {
    // Next stays disabled until enableControls runs; a running video is stopped before the new
    // item's URL request is queued.
    ui.nextButton.setEnabled(false);
    ui.currentIndex = index;

    if (ui.videoView.isPlaying()) {
      ui.videoView.stopPlayback();
    }
    ui.playAttachment(ui.currentIndex);
  }

  public static void removeRestAlert(MovieViewActivity ui) {
    View restAlertMask = null;
    restAlertMask = ui.overlayContainer.findViewById(R.id.rest_alert_mask);
    if (restAlertMask != null) ui.overlayContainer.removeView(restAlertMask);
  }

  public static void shareToFacebook(MovieViewActivity activity, Activity ac) {
    Logger.debug("Facebook分享");
    // The video is paused first; the share runs on the given activity's UI thread with a bundle
    // built from contentUid.
    activity.videoView.pause();
    Bundle params = AppSession.buildShareBundle(
      activity.contentUid);
    FacebookShareTask task = new FacebookShareTask(AppSession.getInstance(), ac, params);
    ac.runOnUiThread(new FacebookShareRunnable(task, 0, ac));
  }

  public static void startPlayback(MovieViewActivity activity) {
    activity.startPlayback();
  }

  public static void resumeAfterRest(MovieViewActivity activity) {
    activity.resumeAfterReset();
  }

  /**
   * Mirror of showRestAlert: resumes only when paused, since doPauseResume flips the state.
   */
  private void resumeAfterReset() {
    AppSession.getInstance().resetRestTimer();
    MyMediaController mController = this.mediaController;
    if (mController != null) {
      if (!mController.isPlaying())
        mController.doPauseResume();
    }
  }

  public static void enableControls(MovieViewActivity activity) {
    activity.enableControls();
  }

  public static void toggleFullscreen(MovieViewActivity activity) {
    // Both branches mutate the panels' existing LayoutParams in place. setFullscreenSelectedStatus
    // gets the value before the flip, so the controller sees true while leaving fullscreen and
    // false while entering it.
    SimpleLayout.LayoutParams midparams =
       (SimpleLayout.LayoutParams) activity.centerPanel.getLayoutParams();
    SimpleLayout.LayoutParams bottomparams =
       (SimpleLayout.LayoutParams) activity.contentPanel.getLayoutParams();

    if (activity.fullscreen) {
      activity.mediaController.setFullscreenSelectedStatus(activity.fullscreen);
      activity.header.setVisibility(View.VISIBLE);
      activity.bottomBar.setVisibility(View.VISIBLE);
      activity.playerContainer.setVisibility(View.VISIBLE);

      // Leaving fullscreen restores the saved size and position; the content panel gets back only
      // its x and y.
      midparams.width = activity.normalCenterParams.width;
      midparams.height = activity.normalCenterParams.height;
      midparams.x = activity.normalCenterParams.x;
      midparams.y = activity.normalCenterParams.y;

      bottomparams.x = activity.normalPanelParams.x;
      bottomparams.y = activity.normalPanelParams.y;

    } else {
      activity.mediaController.setFullscreenSelectedStatus(activity.fullscreen);
      activity.header.setVisibility(View.GONE);
      activity.bottomBar.setVisibility(View.GONE);
      activity.playerContainer.setVisibility(View.GONE);

      // Entering fullscreen stretches the center panel to MATCH_PARENT at the origin and moves the
      // content panel to 0,0.
      midparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      midparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      midparams.x = 0;
      midparams.y = 0;

      bottomparams.x = 0;
      bottomparams.y = 0;
    }
    activity.fullscreen = !activity.fullscreen;
  }

  /**
   * Tries a replay of the item's play URL for what 1 with extra Integer.MIN_VALUE, unless that URL
   * contains the RESOLUTIONURL_HADALLTOKEN marker. It then tries the fallback URL for what 100
   * with extra 0. Otherwise it shows an error dialog.
   */
  public static void handleError(MovieViewActivity activity, int what, int extra) {
    Logger.error("onError...what:" + what + ",extra:" + extra);

    BackupUrlProvider provider = new BackupUrlProvider();
    String backupUrl = provider.getUrl();

    Logger.debug("try other url:" + backupUrl);

    final MovieViewActivity activity2 = activity;

    // A null window token means the video view is detached, so no retry or dialog is attempted.
    if (activity2.videoView.getWindowToken() == null) return;

    // system error: retry with the next url unless every url has been tried
    if (what == 1 && extra == Integer.MIN_VALUE) {
      AttachmentItem item = activity2.currentAttachment;
      String resolution2 = null;
      if (item != null) {
        resolution2 = item.getPlayUrl();
        if (-1 == resolution2.indexOf("RESOLUTIONURL_HADALLTOKEN")) {
          Logger.debug("try other url:" + resolution2);
          postPlayUrl(activity2, resolution2);
          return;
        }
      }
    }

    // media server died: retry with the fallback url
    if (what == 100 && extra == 0) {
      AttachmentItem item = activity2.currentAttachment;
      if (item != null) {
        String resolution2 = item.getFallbackUrl();
        Logger.debug("try other url3:" + resolution2);
        postPlayUrl(activity2, resolution2);
        return;
      }
    }

    // Dialog texts come from framework string resources looked up by name; getIdentifier returns 0
    // when a name is absent.
    Resources res = Resources.getSystem();
    int resid = res.getIdentifier("VideoView_error_button",
      "string", "android");
    int resid2 = res.getIdentifier("VideoView_error_title",
      "string", "android");
    int resid3 = res.getIdentifier("cancel",
      "string", "android");
    res.getIdentifier("VideoView_error_text_unknown",
      "string", "android");

    if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
      res.getIdentifier("VideoView_error_text_invalid_progressive_playback",
        "string", "android");
    }

    // An IO error (what MEDIA_ERROR_UNKNOWN, extra MEDIA_ERROR_IO) gets only a dismiss button, and
    // errorCode -32023 selects missionCompleted instead of video_play_error. For example, what 1,
    // extra -1004 and errorCode 0 give video_play_error.
    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN &&
      extra == MediaPlayer.MEDIA_ERROR_IO) {

      if (activity2.errorCode == -32023) {
        new AlertDialog.Builder(activity2.videoView.getContext())
          .setTitle(resid2)
          .setMessage(R.string.missionCompleted)
          .setPositiveButton(resid, new ErrorDismissListener(0))
          .show();
      } else {
        new AlertDialog.Builder(activity2.videoView.getContext())
          .setTitle(resid2)
          .setMessage(R.string.video_play_error)
          .setPositiveButton(resid, new ErrorDismissListener(0))
          .show();
      }
    } else {
      // Every other error gets a non-cancelable dialog with retry and cancel buttons, including a
      // what 1 / MIN_VALUE case whose URL carries the marker.
      new AlertDialog.Builder(activity2.videoView.getContext())
        .setTitle(resid2)
        .setMessage(R.string.video_play_error)
        .setPositiveButton(resid, new ErrorRetryListener(activity2, 0))
        .setNegativeButton(resid3, new ErrorDismissListener(1))
        .setCancelable(false)
        .show();
    }
  }

  public static void reloadAttachment(MovieViewActivity ui) {
    // Requests the current item again without changing currentIndex.
    ui.playAttachment(ui.currentIndex);
  }

  public static void playUrl(MovieViewActivity activity, String playUrl) {
    activity.playUrl(playUrl);
  }
}
