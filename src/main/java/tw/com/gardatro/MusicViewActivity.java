/*
 * Plays the audio tracks attached to the current book and shows each track's cover image, text and
 * title next to the playback controls. onCreate looks up the book, wires listeners, and then
 * either queues an attachment check or loads the stored track list and starts or re-displays the
 * current track. Track changes go through advanceTrack, which picks trackIndex from the
 * controller's repeat and shuffle modes, and then playTrack, which queues a flow request whose
 * StreamUrlStep parses the response and starts streaming on the UI thread. Static helpers take the
 * activity as a parameter so separate listener classes can drive animations, panels, modes and the
 * rest alert. exitPlayback tears down the player and its service and returns a result.
 */
package tw.com.gardatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AlertEventRunnable;
import app.CleanRestAlertRunnable;
import app.ConsumeTouchListener;
import j7.AppSession;
import app.ControlBarClickListener;
import app.ControlBarTapListener;
import app.ErrorDismissListener;
import app.ErrorRetryListener;
import app.FacebookShareRunnable;
import app.FacebookShareTask;
import app.ListButtonListener;
import app.ListItemClickListener;
import app.NextClickListener;
import app.PanelToggleListener;
import app.PreviousClickListener;
import app.RandomModeListener;
import app.RestAlertCleanTask;
import app.RestAlertClickListener;
import app.RestViewInflateListener;
import app.RetryPlaybackListener;
import app.ShowRestAlertRunnable;
import app.TutorialClickListener;
import app.ViewClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.universalchardet.UniversalDetector;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.flow.step.AsyncFlowStep;
import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.utilities.Util;

import b8.ImageLoader;
import b8.Logger;
import b8.NetworkUtil;
import util.SessionTracker;
import event.AlertEvent;
import request.AttachmentCheckRequest;
import n7.FlowRequest;
import q7.DownloadManager;
import t7.AttachmentItem;
import t7.AttachmentList;
import t7.AttachmentParser;
import event.EventType;

/**
 * Receives session events through handleEvent after registering itself with AppSession in
 * onCreate, and receives playback progress after registering with the music manager as its
 * progress listener.
 */
public class MusicViewActivity extends Activity implements RunningObjectUIListener, MusicManager.ProgressListener {
  /**
   * The eight control bars are bound only by setupControlPanel, not by onCreate, so they stay null
   * until that helper has run.
   */
  private LinearLayout controlBar1;
  private LinearLayout controlBar2;
  private LinearLayout controlBar3;
  private LinearLayout controlBar4;
  private LinearLayout controlBar5;
  private LinearLayout controlBar6;
  private LinearLayout controlBar7;
  private LinearLayout controlBar8;

  /**
   * Created in onCreate only when the book is found. showRestAlert and resetMediaState check it
   * for null before use; advanceFromController passes it to advanceTrack, where null selects the
   * user-mode branch.
   */
  private MyMusicController mediaController;
  /**
   * Despite its name this is the MusicManager. It starts and binds its service in onCreate and is
   * stopped, unbound and released in exitPlayback.
   */
  private MusicManager videoView;

  private RelativeLayout rootLayout;
  /**
   * Inflated lazily by toggleFlip. restAlertView keeps the inflated result so the stub is inflated
   * only once, since a ViewStub leaves the hierarchy after its first inflate.
   */
  ViewStub restAlertStub;
  ViewGroup restAlertView;
  /**
   * Switched between its children by toggleFlip, which tracks the current side in flipped.
   */
  private ViewFlipper viewFlipper;

  private ImageView coverView;

  private ImageView previousButton;
  private ImageView playButton;
  private ImageView pauseButton;
  private ImageView stopButton;
  private ImageView forwardButton;
  private ImageView nextButton;
  private ImageView repeatButton;
  private ImageView shuffleButton;

  /**
   * Each of these is loaded in onCreate from the same animation resource, with repeat count 0 and
   * fillAfter false, so it plays once and does not keep its end transform.
   */
  Animation previousAnimation;
  Animation playAnimation;
  Animation pauseAnimation;
  Animation stopAnimation;
  Animation forwardAnimation;
  Animation nextAnimation;
  Animation repeatAnimation;
  Animation shuffleAnimation;

  private TextView descriptionText;

  private ListView trackList = null;

  /**
   * Backing data for the track list adapter: one map per track holding only the title, rebuilt by
   * each reloadTracks call.
   */
  private ArrayList trackItems;

  /**
   * Read from the session once, when the activity object is constructed. Later changes to
   * currentBookId are not seen here, while onCreate's download branch and exitPlayback read
   * currentBookId directly.
   */
  String bookUid = AppSession.getInstance().currentBookId;

  /**
   * Null until reloadTracks runs. prepareTrack, playTrack and advanceTrack call tracks.size() and
   * so depend on reloadTracks having run first.
   */
  ArrayList tracks = null;

  /**
   * Written by each StreamUrlStep constructor and read in afterExecute, so it holds the attachment
   * of the most recently constructed step.
   */
  AttachmentItem currentTrack = null;

  public static final int DEFAULT_INDEX = 0;

  /**
   * Position in tracks of the current track. advanceTrack wraps it to 0 in user mode and in ALL
   * mode, but ONCE mode can move it past the end, and playTrack then returns without playing.
   */
  private int trackIndex = DEFAULT_INDEX;

  TextView titleText;

  TextView trackNameText;

  private ImageView backButton;

  private ImageView listButton;

  /**
   * True while the flipper shows its next child; toggleFlip pauses playback when this turns true.
   */
  boolean flipped = false;

  /**
   * Flipped on each toggleIconPanel call. When it is true on entry the icons are made invisible,
   * and when it is false they are made visible.
   */
  boolean iconsHidden = false;

  private ImageView panelToggleButton;

  private ImageView iconBar;

  private ImageView iconBar2;

  private ImageView controlIcon1;

  private ImageView controlIcon2;

  private ImageView controlIcon3;

  private ImageView controlIcon4;

  private ImageView controlIcon5;

  private ImageView controlIcon6;

  private ImageView controlIcon7;

  private ImageView controlIcon8;

  private ImageView helpButton;

  private ImageView tutorialTip;

  /**
   * Selects the day or night sound for every animate helper; it changes only through
   * switchToNightMode and switchToDayMode.
   */
  boolean nightMode = false;

  /**
   * Both step listeners are handed to the controller in onCreate through setPrevNextListeners.
   */
  private PreviousClickListener prevListener = new PreviousClickListener(this, 0);

  private NextClickListener nextListener = new NextClickListener(this, 0);

  /**
   * Built once and reused for every matching event, unlike the AlertEvent runnable, which is
   * created anew for each event.
   */
  ShowRestAlertRunnable showRestAlertTask = new ShowRestAlertRunnable(this, 2);

  CleanRestAlertRunnable cleanRestAlertTask = new CleanRestAlertRunnable(this, 1);

  @Override
  public void handleEvent(Object notificationId, Object... values) {
    // AlertEvent is matched by type, and the two rest-alert ids by identity with the EventType
    // constants; any other id is ignored. runOnUiThread runs the work on the UI thread whichever
    // thread delivers the event.
    if (notificationId instanceof AlertEvent) {
      runOnUiThread(new AlertEventRunnable(this, 2));
    }
    else if (notificationId == EventType.SHOW_REST_ALERT) {
      runOnUiThread(showRestAlertTask);
    }
    else if (notificationId == EventType.CLEAN_REST_ALERT) {
      runOnUiThread(cleanRestAlertTask);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.log("status_00");
    super.onCreate(savedInstanceState);
    // Full screen, keep the screen on.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Clearing the force-not-fullscreen flag keeps it from overriding the fullscreen flag added
    // just above.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Observers
    AppSession.getInstance().addListener(this);

    // Must come before every findViewById below, since the views only exist once the layout is
    // set.
    setContentView(R.layout.sf_activity_music_view);

    videoView = findViewById(R.id.sf_surface_view);

    Logger.log("init");

    rootLayout = findViewById(R.id.sf_video_view_container);
    viewFlipper = findViewById(R.id.viewFlipper);

    backButton = findViewById(R.id.sf_button_back);
    helpButton = findViewById(R.id.sf_button_options);
    tutorialTip = findViewById(R.id.sf_tutorial_tip2);
    listButton = findViewById(R.id.sf_button_list);
    titleText = findViewById(R.id.title);
    trackNameText = findViewById(R.id.sf_track_name_text);
    ImageView infoView = findViewById(2131361998);

    coverView = findViewById(R.id.sf_audio_cover_img);
    descriptionText = findViewById(R.id.sf_audio_description_text);
    trackList = findViewById(R.id.sf_story_book_list);

    restAlertStub = findViewById(R.id.sf_alert_stub);

    // The service is started before the progress listener is set and before the controller is
    // attached further down.
    videoView.startService();

    videoView.setPlayProgressListener(this);

    // Set before any inflate in toggleFlip, so the listener sees the stub's first and only
    // inflation.
    restAlertStub.setOnInflateListener(new RestViewInflateListener(this));

    DBRunner db = DBRunner.shareInstance();
    Contents book = db.getContentsByUid(bookUid);
    // Built up front so both failure paths below, a missing book and a null name, can show the
    // same dialog, whose button is handled by ErrorRetryListener.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this)
        .setTitle("未被預期的錯誤")
        .setMessage("沒有找到檔案資料")
        .setNegativeButton("確定", new ErrorRetryListener(this, 1));
    // Labelled block: a NullPointerException from the book name breaks out and skips the rest of
    // the setup, while the read-book record below still runs.
    bookSetup:
    if (book == null) {
      builder.show();
    }
    else {
      try {
        // A null name throws NullPointerException from trim(); the catch shows the error dialog
        // and leaves the block.
        titleText.setText(book.getName().trim());
      } catch (NullPointerException e) {
        e.printStackTrace();
        builder.show();
        break bookSetup;
      }
      // Stores the book under "book_data" for other code that reads the session.
      AppSession.getInstance().putData("book_data", book);
      // If the asset cannot be loaded the back button keeps its layout image.
      Bitmap bitmap = Util.loadBitmapFromAssets(this, "total/back.png", true);
      if (bitmap != null) {
        backButton.setImageBitmap(bitmap);
      }
      helpButton.setBackgroundResource(R.drawable.sf_music_view_help_btn);
      listButton.setBackgroundResource(R.drawable.sf_music_list_btn);

      // The preferences come from the director's activity rather than this one. The key is this
      // class's simple name, holding how many times the tip has been shown.
      SharedPreferences prefs =
          CCDirector.sharedDirector().getActivity()
          .getSharedPreferences("tutorialtips", Context.MODE_PRIVATE);

      int tTimes = prefs.getInt(getClass().getSimpleName(), 0);

      // The tip shows only while the stored count is below 1. On the first visit the count reads
      // 0, the tip shows and 1 is written; on later visits 1 is read and the tip is hidden.
      // apply() writes in the background.
      if (tTimes < 1) {
        tutorialTip.setBackgroundDrawable(Util.loadDrawableFromAssets(CCDirector.sharedDirector()
            .getActivity(), "tutorial/007.png")) ;
        tutorialTip.setOnClickListener(new TutorialClickListener(this, 0));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getClass().getSimpleName(), tTimes + 1);
        editor.apply();
      } else {
        tutorialTip.setVisibility(View.INVISIBLE);
      }

      backButton.setOnClickListener(new ViewClickListener(this, 1));
      helpButton.setOnClickListener(new PanelToggleListener(this, 1));
      // ListButtonListener receives this activity twice, once for each of its parameters.
      listButton.setOnClickListener(new ListButtonListener(this, this));

      previousAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      previousAnimation.setRepeatCount(0);
      previousAnimation.setFillAfter(false);

      playAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      playAnimation.setRepeatCount(0);
      playAnimation.setFillAfter(false);
      playAnimation.setAnimationListener(new ButtonAnimationListener());

      playAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      playAnimation.setRepeatCount(0);
      playAnimation.setFillAfter(false);
      playAnimation.setAnimationListener(new ButtonAnimationListener());

      pauseAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      pauseAnimation.setRepeatCount(0);
      pauseAnimation.setFillAfter(false);
      pauseAnimation.setAnimationListener(new ButtonAnimationListener());

      stopAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      stopAnimation.setRepeatCount(0);
      stopAnimation.setFillAfter(false);
      stopAnimation.setAnimationListener(new ButtonAnimationListener());

      forwardAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      forwardAnimation.setRepeatCount(0);
      forwardAnimation.setFillAfter(false);
      forwardAnimation.setAnimationListener(new ButtonAnimationListener());

      nextAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      nextAnimation.setRepeatCount(0);
      nextAnimation.setFillAfter(false);
      nextAnimation.setAnimationListener(new ButtonAnimationListener());

      repeatAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      repeatAnimation.setRepeatCount(0);
      repeatAnimation.setFillAfter(false);
      repeatAnimation.setAnimationListener(new ButtonAnimationListener());

      shuffleAnimation = AnimationUtils.loadAnimation(this, R.anim.sf_music_button_action);
      shuffleAnimation.setRepeatCount(0);
      shuffleAnimation.setFillAfter(false);
      shuffleAnimation.setAnimationListener(new ButtonAnimationListener());

      // The controller gets the step listeners and is enabled before it is attached to the music
      // manager.
      mediaController = new MyMusicController(this);
      mediaController.setPrevNextListeners(nextListener, prevListener);
      mediaController.setEnabled(true);
      videoView.setMediaController(mediaController);

      mediaController.setRandomListener(new RandomModeListener(this, 0));
      // The controller's repeat control is wired to RestAlertClickListener, and its random control
      // to RandomModeListener.
      mediaController.setRepeatListener(new RestAlertClickListener(this, 0));

      // When no attachment list is stored for the book, pending downloads are cancelled and a
      // check request is queued. Tracks are not loaded here, so tracks stays null until
      // reloadTracks runs later, for example from loadTracksAndPlay.
      if (!AttachmentList.exists(AppSession.getInstance().currentBookId)) {
        DownloadManager.cancelAll();
        DownloadManager.enqueue(
            new AttachmentCheckRequest(this, AppSession.getInstance().currentBookId));
      }
      else {
        reloadTracks();
        // If nothing is playing and the playback state is not 4, the current track starts.
        // Otherwise only its cover, text and title are refreshed, so the ongoing playback is not
        // restarted.
        if (!videoView.isPlaying() && videoView.getPlaybackState() != 4) {
          playTrack(trackIndex);
        }
        else {
          prepareTrack(trackIndex);
        }
      }
    }
    // Records that this account and sub-account have opened the book. Any exception is printed and
    // ignored, so the screen still opens.
    try {
      String s = AppSession.getInstance().loginData.account;
      String subAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");
      String bookID = bookUid;

      Cursor cursor = AppSession.getInstance().database.query("AlreadyReadBook",
          new String[] {"accountID", "subAccountID", "bookID"},
          "accountID=? and subAccountID=? and bookID=?",
          new String[] { s, subAccountID, bookID }, null, null,
          null);
      // A row is inserted only when the three-column query finds no match, so reopening the same
      // book adds no duplicate.
      if(!cursor.moveToFirst()) {
        ContentValues values = new ContentValues();
        values.put("accountID", s);
        values.put("subAccountID", subAccountID);
        values.put("bookID", bookID);

        AppSession.getInstance().database.insert("AlreadyReadBook", null, values);
      }
      cursor.close();

    }
    catch(Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onDestroy() {
    // Stops session events from reaching this activity after it is destroyed.
    AppSession.getInstance().removeListener(this);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    // exitPlayback sets the result and finishes; super still receives the key.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      exitPlayback();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    // Attaches the session tracker on every resume; exitPlayback detaches it before finishing.
    SessionTracker.getInstance().attach(this);

    // When audio is playing or the state is 4, only the track display is refreshed; playback is
    // not restarted.
    if (videoView.isPlaying() || videoView.getPlaybackState() == 4) {
      prepareTrack(trackIndex);
    }

    super.onResume();
  }

  private void reloadTracks() {

    // tracks is set to the loaded item list itself, and trackItems is rebuilt with one title map
    // per item. An empty list gives an empty adapter, and prepareTrack and playTrack then do
    // nothing.
    trackItems = new ArrayList();
    AttachmentList list = AttachmentList.load(bookUid);
    ArrayList<AttachmentItem> items = list.getItems();
    tracks = items;
    for (AttachmentItem item: items) {
      HashMap map = new HashMap();
      map.put("標題", item.getTitle());
      trackItems.add(map);
    }

    // SimpleAdapter copies each map's title value into the track name view of each row.
    SimpleAdapter listAdapter = new SimpleAdapter(this, trackItems /* data */, R.layout.sf_mv_track_list_item,
        new String[] {"標題"}, /* from */
        new int[] { R.id.sf_mv_track_name_text } /* to */);
    trackList.setAdapter(listAdapter);

    // One click listener serves every row; the outer code hands selections to selectTrack.
    ListItemClickListener listener = new ListItemClickListener(this);
    trackList.setOnItemClickListener(listener);

  }

  // Detects whether a text file is Big5 or UTF-8; any other charset is read as Big5.
  public static String detectFileEncoding(File file) throws IOException {
    byte[] buf = new byte[4096];
    FileInputStream fis = new FileInputStream(file);
    UniversalDetector detector = new UniversalDetector();
    int nread;
    // Reads 4096-byte chunks until end of file or until the detector is done. An empty file gives
    // the detector no data, its charset stays null, and an IOException is thrown, which loadText
    // catches so it keeps big5.
    while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
      detector.handleData(buf, 0, nread);
    }
    detector.dataEnd();
    String encoding = detector.getDetectedCharset();
    detector.reset();
    fis.close();
    if (encoding == null) {
      throw new IOException();
    }
    // The detector's upper-case names are mapped to Java charset names. For example, "UTF-8"
    // returns "UTF-8", while any other result is logged and returned as "big5".
    if (encoding.equals("BIG5")) {
      return "big5";
    }
    if (encoding.equals("UTF-8")) {
      return "UTF-8";
    }
    Log.i("MusicViewActivity", "非預期encoding以big5處理 =".concat(encoding));
    return "big5";
  }

  private void loadCover(int index) {
    // Nothing happens when bookUid is null, and any failure, including a bad index, is printed and
    // swallowed.
    if (bookUid != null) {
      try {
        AttachmentItem item = (AttachmentItem) tracks.get(index);
        // replaceFirst treats ".mp3" as a regex, so the dot matches any character. For example,
        // "song01.mp3" becomes "song01.jpg" and is loaded from "<bookUid>/song01.jpg".
        String resName = item.getFileName().replaceFirst(".mp3", ".jpg");
        String resPath = this.bookUid + "/"
            + resName;
        Bitmap bitmap = ImageLoader.loadBitmap(resPath);
        // A missing image falls back to the default cover background.
        if (bitmap == null) {
          coverView.setBackgroundResource(R.drawable.sf_default_cover);
        }
        else {
          coverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void loadText(int index) {
    if (bookUid != null) {
      AttachmentItem item = (AttachmentItem) tracks.get(index);
      // Uses the same naming as loadCover, with ".txt" instead of ".jpg". Unlike loadCover, an
      // index outside tracks is not caught here, so callers check the range first.
      String resName = item.getFileName().replaceFirst(".mp3", ".txt");
      String resPath = new StringBuilder(bookUid).append("/") .append(resName) .toString();
      File infile =
          ImageLoader.getFile(resPath);
      // big5 stays the encoding if detection throws, for example on an empty or unreadable file.
      String encoding = "big5";
      try {
        encoding = detectFileEncoding(infile);
      }
      catch (IOException e) {
        // keep big5
      }
      // The try-with-resources closes the reader chain in reverse order even when a read fails.
      try (
          FileInputStream is = new FileInputStream(infile);
          InputStreamReader in = new InputStreamReader(is, encoding);
          BufferedReader src = new BufferedReader(in);) {
        final StringBuilder str = new StringBuilder(64);
        String line = null;
        // Each line is followed by a blank line, so the lines "a" and "b" become "a\n\nb\n\n".
        while ((line = src.readLine()) != null) {
          str.append(line);
          str.append("\n\n");
        }
        descriptionText.setText(str.toString());
        descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The text box gets a fixed height of 480 × 0.625 = 300 pixels, written into its existing
        // layout params.
        double _imageHeight = 480 * 0.625;
        RelativeLayout.LayoutParams rlp =
            (RelativeLayout.LayoutParams) descriptionText.getLayoutParams();
        rlp.height = (int) _imageHeight;

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Refreshes cover, text and title for a track without starting playback. An index at or past the
   * end is ignored.
   */
  private void prepareTrack(int index) {
    if (tracks.size() > 0) {
      if (index >= tracks.size()) return;
      loadCover(index);
      loadText(index);
      AttachmentItem item = (AttachmentItem) tracks.get(index);
      trackNameText.setText(item.getTitle());
      // Posts the rest-alert cleanup onto the UI thread after the display update.
      runOnUiThread(new RestAlertCleanTask(this, 2));
    }
  }

  /**
   * Starts a track: the list and list button are disabled until showPlaybackError or
   * showFallbackBackground re-enables them. The item is stored under "music_data", and pending
   * downloads are cancelled so only this track's stream request stays queued.
   */
  private void playTrack(int index) {
    if (tracks.size() > 0) {
      if (index >= tracks.size()) return;
      trackList.setEnabled(false);
      listButton.setEnabled(false);
      loadCover(index);
      loadText(index);
      AttachmentItem item = (AttachmentItem) tracks.get(index);
      AppSession.getInstance().putData("music_data", item);
      trackNameText.setText(item.getTitle());
      DownloadManager.cancelAll();
      // The step's afterExecute receives the response, parses it and starts streaming through
      // startVideo.
      DownloadManager.enqueue(new FlowRequest(new StreamUrlStep(bookUid, item)));
    }
  }

  private void advanceTrack(MyMusicController controller, boolean next) {
    if (tracks.size() > 0) {
      // If play by user default mode
      if (controller == null) {
        trackIndex += next ? 1 : -1;
        if (trackIndex > tracks.size() - 1 || trackIndex < 0) {
          trackIndex = DEFAULT_INDEX;
        }
      }
      else {
        // Controller play mode
        if (controller.repeatMode != MyMusicController.RepeatMode.SINGLE_SONG) {

          if (controller.shuffleMode == MyMusicController.ShuffleMode.RANDOM) {
            // Random select next to play song
            trackIndex = (int) (Math.abs(new SecureRandom().nextInt()) % tracks.size());
          }
          else {
            if (controller.repeatMode == MyMusicController.RepeatMode.ONCE) {
              // ONCE only increments, so after the last track the index passes the end and
              // playTrack returns without playing, which stops the sequence.
              trackIndex++;
            }
            else if (controller.repeatMode == MyMusicController.RepeatMode.ALL) {
              trackIndex++;
              if (trackIndex > tracks.size() - 1) {
                trackIndex = DEFAULT_INDEX;
              }
            }

          }
        }
      }
      // Runs for every branch, including SINGLE_SONG, which plays the unchanged index again.
      playTrack(trackIndex);
    }
  }

  /**
   * User-mode step forward, wrapping past the end to the first track.
   */
  public final void skipToNext() {
    advanceTrack(null, true);
  }

  /**
   * User-mode step back, where stepping back from the first track goes to index 0.
   */
  public final void skipToPrevious() {
    advanceTrack(null, false);
  }

  public final void advanceFromController() {
    try {
      // Uses the controller's repeat and shuffle modes. Any exception, such as one from a null
      // tracks list, is printed and dropped.
      advanceTrack(mediaController, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void showPlaybackError() {
    // Re-enables the controls that playTrack disabled before showing the dialog.
    trackList.setEnabled(true);
    backButton.setEnabled(true);
    listButton.setEnabled(true);
    // The dialog is shown only while the music manager is attached to a window, since its context
    // builds the dialog.
    if (videoView.getWindowToken() != null) {
      Resources r = Resources.getSystem();
      // These string ids are looked up by name in the system "android" package, and only the
      // message comes from this app's resources.
      int resId = r.getIdentifier("VideoView_error_button", "string", "android");
      int titleResId = r.getIdentifier("VideoView_error_title", "string", "android");
      int cancelResId = r.getIdentifier("cancel", "string", "android");
      // setCancelable(false) makes the user choose between retry and cancel.
      new AlertDialog.Builder(videoView.getContext()).setTitle(titleResId).setMessage(R.string.sf_music_play_error)
      .setPositiveButton(resId, new RetryPlaybackListener(this, 0))
      .setNegativeButton(cancelResId, new ErrorDismissListener(1))
      .setCancelable(false).show();
    }
  }

  public final void showFallbackBackground() {
    trackList.setEnabled(true);
    backButton.setEnabled(true);
    listButton.setEnabled(true);
    // Like showPlaybackError this re-enables the controls; it then paints the player area opaque
    // white instead of showing a dialog.
    videoView.setBackgroundColor(Color.argb(255, 255, 255, 255));
  }


  /**
   * Flow step for one track's stream request. Its constructor writes the outer currentTrack, and
   * afterExecute reads that shared field rather than the attachment it was built with.
   */
  final class StreamUrlStep extends AsyncFlowStep {

    public StreamUrlStep(String book, AttachmentItem attachment) {
      super(book, attachment);
      currentTrack = attachment;
    }
    @Override
    public void afterExecute(Object result) throws Exception {
      // The result is cast to StringBuilder and parsed; its content replaces the track's content
      // after reset().
      AttachmentParser parser = AttachmentParser.parse(((StringBuilder) result).toString());
      if (currentTrack != null) {
        currentTrack.reset();
        currentTrack.content = parser.getContent();
        String s = currentTrack.getPlayUrl();
        Logger.log("original streaming path:"+s);
        Uri myUri = Uri.parse(s);
        // startVideo touches views, so it is posted to the UI thread from the step's callback.
        runOnUiThread(() -> startVideo(MusicViewActivity.this, myUri));
      }
    }

  }

  public static void showRestAlert(MusicViewActivity activity) {
    Logger.log( "schedule restalert..");
    // Resets the session's rest timer each time the alert is shown.
    AppSession.getInstance().resetRestTimer();

    LayoutInflater inflater = LayoutInflater.from(activity);
    // Inflating with attachToRoot false takes layout params from rootLayout without adding the
    // view yet; addView at the end attaches it on top of the player.
    View restAlertView = inflater.inflate(R.layout.sf_rest_status_layout, activity.rootLayout, false);
    // A dark overlay at alpha 195 out of 255; the touch listener keeps touches from reaching the
    // controls underneath.
    restAlertView.setBackgroundColor(Color.argb(195, 10, 10, 10));
    restAlertView.setOnTouchListener(new ConsumeTouchListener(1));
    ImageButton closeButton = restAlertView.findViewById(R.id.sf_rest_close_btn);
    closeButton.setOnClickListener(new NextClickListener(activity, 2));
    // Pauses playback only if it is currently playing; resetMediaState later resumes it when
    // paused.
    if (activity.mediaController != null && activity.mediaController.isPlaying()) {
      activity.mediaController.doPauseResume();
    }
    activity.rootLayout.addView(restAlertView);
  }

  public static void setupControlPanel(MusicViewActivity activity) {
    // Binds every panel view by numeric resource id. It must run before the animate helpers,
    // toggleIconPanel and the day and night switches, which use these fields.
    activity.iconBar = activity.findViewById(2131361916);
    activity.iconBar2 = activity.findViewById(2131361927);
    activity.panelToggleButton = activity.findViewById(2131361928);
    activity.controlBar1 = activity.findViewById(2131361918);
    activity.controlBar2 = activity.findViewById(2131361919);
    activity.controlBar3 = activity.findViewById(2131361920);
    activity.controlBar4 = activity.findViewById(2131361921);
    activity.controlBar5 = activity.findViewById(2131361922);
    activity.controlBar6 = activity.findViewById(2131361923);
    activity.controlBar7 = activity.findViewById(2131361924);
    activity.controlBar8 = activity.findViewById(2131361925);
    activity.controlIcon1 = activity.findViewById(2131362308);
    activity.controlIcon2 = activity.findViewById(2131362309);
    activity.controlIcon3 = activity.findViewById(2131362310);
    activity.controlIcon4 = activity.findViewById(2131362311);
    activity.controlIcon5 = activity.findViewById(2131362312);
    activity.controlIcon6 = activity.findViewById(2131362313);
    activity.controlIcon7 = activity.findViewById(2131362314);
    activity.controlIcon8 = activity.findViewById(2131362315);
    activity.previousButton = activity.findViewById(2131362300);
    activity.playButton = activity.findViewById(2131362301);
    activity.pauseButton = activity.findViewById(2131362302);
    activity.stopButton = activity.findViewById(2131362303);
    activity.forwardButton = activity.findViewById(2131362304);
    activity.nextButton = activity.findViewById(2131362305);
    activity.repeatButton = activity.findViewById(2131362306);
    activity.shuffleButton = activity.findViewById(2131362307);
    // The bars take the height of the bar background, the buttons that of the button image.
    int barHeight = activity.getResources().getDrawable(2131231098).getIntrinsicHeight();
    ((RelativeLayout.LayoutParams) activity.controlBar1.getLayoutParams()).height = barHeight;
    ((RelativeLayout.LayoutParams) activity.controlBar2.getLayoutParams()).height = barHeight;
    ((RelativeLayout.LayoutParams) activity.controlBar3.getLayoutParams()).height = barHeight;
    ((RelativeLayout.LayoutParams) activity.controlBar4.getLayoutParams()).height = barHeight;
    ((RelativeLayout.LayoutParams) activity.controlBar5.getLayoutParams()).height = barHeight;
    ((RelativeLayout.LayoutParams) activity.controlBar6.getLayoutParams()).height = barHeight;
    ((RelativeLayout.LayoutParams) activity.controlBar7.getLayoutParams()).height = barHeight;
    ((RelativeLayout.LayoutParams) activity.controlBar8.getLayoutParams()).height = barHeight;
    int buttonHeight = activity.getResources().getDrawable(2131231107).getIntrinsicHeight();
    ((RelativeLayout.LayoutParams) activity.previousButton.getLayoutParams()).height = buttonHeight;
    ((RelativeLayout.LayoutParams) activity.playButton.getLayoutParams()).height = buttonHeight;
    ((RelativeLayout.LayoutParams) activity.pauseButton.getLayoutParams()).height = buttonHeight;
    ((RelativeLayout.LayoutParams) activity.stopButton.getLayoutParams()).height = buttonHeight;
    ((RelativeLayout.LayoutParams) activity.forwardButton.getLayoutParams()).height = buttonHeight;
    ((RelativeLayout.LayoutParams) activity.nextButton.getLayoutParams()).height = buttonHeight;
    ((RelativeLayout.LayoutParams) activity.repeatButton.getLayoutParams()).height = buttonHeight;
    ((RelativeLayout.LayoutParams) activity.shuffleButton.getLayoutParams()).height = buttonHeight;
    // Each bar and icon gets its own listener instance, and the second constructor argument
    // differs between uses of the same listener class.
    activity.iconBar.setOnClickListener(new PreviousClickListener(activity, 1));
    activity.iconBar2.setOnClickListener(new ViewClickListener(activity, 0));
    activity.panelToggleButton.setOnClickListener(new PanelToggleListener(activity, 0));
    activity.controlBar1.setOnClickListener(new ControlClickListener(activity, 1));
    activity.controlBar2.setOnClickListener(new ControlTapListener(activity, 1));
    activity.controlBar3.setOnClickListener(new ControlBarClickListener(activity, 1));
    activity.controlBar4.setOnClickListener(new ControlBarTapListener(activity, 0));
    activity.controlBar5.setOnClickListener(new TutorialClickListener(activity, 1));
    activity.controlBar6.setOnClickListener(new RandomModeListener(activity, 1));
    activity.controlBar7.setOnClickListener(new RestAlertClickListener(activity, 1));
    activity.controlBar8.setOnClickListener(new NextClickListener(activity, 1));
  }

  /**
   * Shows the button, starts its animation and hides it again. The day or night sound chosen by
   * nightMode is passed to realesSound and then played once with loop false. The seven animate
   * helpers below repeat this pattern with their own button, animation and sound pair.
   */
  public static void animatePrevious(MusicViewActivity activity) {
    activity.previousButton.setVisibility(View.VISIBLE);
    activity.previousButton.startAnimation(activity.previousAnimation);
    activity.previousButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_playasprevious_night : R.raw.sf_mv_btn_playasprevious_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);
  }

  /**
   * Play button and its sound pair.
   */
  public static void animatePlay(MusicViewActivity activity) {
    activity.playButton.setVisibility(View.VISIBLE);
    activity.playButton.startAnimation(activity.playAnimation);
    activity.playButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_play_night : R.raw.sf_mv_btn_play_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);
  }

  /**
   * Pause button and its sound pair.
   */
  public static void animatePause(MusicViewActivity activity) {
    activity.pauseButton.setVisibility(View.VISIBLE);
    activity.pauseButton.startAnimation(activity.pauseAnimation);
    activity.pauseButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_pause_night : R.raw.sf_mv_btn_pause_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);
  }

  /**
   * Stop button and its sound pair.
   */
  public static void animateStop(MusicViewActivity activity) {
    activity.stopButton.setVisibility(View.VISIBLE);
    activity.stopButton.startAnimation(activity.stopAnimation);
    activity.stopButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_stop_night : R.raw.sf_mv_btn_stop_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);
  }

  /**
   * Forward button and its sound pair.
   */
  public static void animateForward(MusicViewActivity activity) {
    activity.forwardButton.setVisibility(View.VISIBLE);
    activity.forwardButton.startAnimation(activity.forwardAnimation);
    activity.forwardButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_playasforward_night : R.raw.sf_mv_btn_playasforward_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);

  }

  /**
   * Next button and its sound pair.
   */
  public static void animateNext(MusicViewActivity activity) {
    activity.nextButton.setVisibility(View.VISIBLE);
    activity.nextButton.startAnimation(activity.nextAnimation);
    activity.nextButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_playasnext_night : R.raw.sf_mv_btn_playasnext_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);
  }

  /**
   * Repeat button and its sound pair.
   */
  public static void animateRepeat(MusicViewActivity activity) {
    activity.repeatButton.setVisibility(View.VISIBLE);
    activity.repeatButton.startAnimation(activity.repeatAnimation);
    activity.repeatButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_repeat_night : R.raw.sf_mv_btn_repeat_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);
  }

  /**
   * Shuffle button, using the random-play sound pair.
   */
  public static void animateShuffle(MusicViewActivity activity) {
    activity.shuffleButton.setVisibility(View.VISIBLE);
    activity.shuffleButton.startAnimation(activity.shuffleAnimation);
    activity.shuffleButton.setVisibility(View.INVISIBLE);
    int res = activity.nightMode ? R.raw.sf_mv_btn_randomplay_night : R.raw.sf_mv_btn_randomplay_day;
    SoundEngine.sharedEngine().realesSound(res);
    SoundEngine.sharedEngine().playSound(activity, res, false);
  }

  public static void hideTutorialTip(MusicViewActivity activity) {
    // Hides the first-visit tip that onCreate shows when the stored count is 0.
    activity.tutorialTip.setVisibility(View.INVISIBLE);
  }

  public static void playPreviousTrack(MusicViewActivity activity) {
    // Same as skipToPrevious, exposed statically for listener classes.
    activity.advanceTrack(null, false);
  }

  public static void playNextTrack(MusicViewActivity activity) {
    // Same as skipToNext, exposed statically for listener classes.
    activity.advanceTrack(null, true);
  }

  public static void replayTrack(MusicViewActivity activity) {
    // Plays the current index again without changing it.
    activity.playTrack(activity.trackIndex);
  }

  public static void loadTracksAndPlay(MusicViewActivity activity) {
    // Builds tracks before playing. This is needed after onCreate took the attachment-check
    // branch, where tracks stays null.
    activity.reloadTracks();
    Logger.log("status_05");
    activity.playTrack(activity.trackIndex);
  }

  public static void toggleFlip(MusicViewActivity activity) {
    // Inflates the rest stub on first use; the inflate listener set in onCreate runs at that
    // point.
    if (activity.restAlertView == null) {
      activity.restAlertView = (ViewGroup)activity.restAlertStub.inflate();
    }
    activity.flipped = !activity.flipped;
    if (activity.flipped) {
      // Pauses playback when flipping forward; flipping back does not resume it.
      activity.videoView.pause();
      activity.viewFlipper.showNext();
    }
    else {
      activity.viewFlipper.showPrevious();
    }
  }

  public static void toggleIconPanel(MusicViewActivity activity) {
    // The toolbar image and all eight icons change together, and the flag is flipped only after
    // both branches.
    if (activity.iconsHidden) {
      activity.panelToggleButton.setImageResource(R.drawable.sf_mv_showtools_btn);
      activity.controlIcon1.setVisibility(View.INVISIBLE);
      activity.controlIcon2.setVisibility(View.INVISIBLE);
      activity.controlIcon3.setVisibility(View.INVISIBLE);
      activity.controlIcon4.setVisibility(View.INVISIBLE);
      activity.controlIcon5.setVisibility(View.INVISIBLE);
      activity.controlIcon6.setVisibility(View.INVISIBLE);
      activity.controlIcon7.setVisibility(View.INVISIBLE);
      activity.controlIcon8.setVisibility(View.INVISIBLE);
    }
    else {
      activity.panelToggleButton.setImageResource(R.drawable.sf_mv_hidetools_btn);
      activity.controlIcon1.setVisibility(View.VISIBLE);
      activity.controlIcon2.setVisibility(View.VISIBLE);
      activity.controlIcon3.setVisibility(View.VISIBLE);
      activity.controlIcon4.setVisibility(View.VISIBLE);
      activity.controlIcon5.setVisibility(View.VISIBLE);
      activity.controlIcon6.setVisibility(View.VISIBLE);
      activity.controlIcon7.setVisibility(View.VISIBLE);
      activity.controlIcon8.setVisibility(View.VISIBLE);
    }
    activity.iconsHidden = !activity.iconsHidden;
  }

  public static void switchToNightMode(MusicViewActivity activity) {
    // The guard keeps a repeated call from reloading the same images; the flag change affects
    // later animate sounds.
    if (!activity.nightMode) {
      activity.iconBar.setImageResource(R.drawable.sf_iconbar_night);
      activity.iconBar2.setImageResource(R.drawable.sf_iconbar2_night);
      activity.nightMode = true;
    }
  }

  public static void switchToDayMode(MusicViewActivity activity) {
    // Mirror of switchToNightMode, restoring the day images only when night mode is on.
    if (activity.nightMode) {
      activity.iconBar.setImageResource(R.drawable.sf_iconbar_day);
      activity.iconBar2.setImageResource(R.drawable.sf_iconbar2_day);
      activity.nightMode = false;
    }
  }

  public static void toggleRandomMode(MusicViewActivity activity, View btn) {
    // The view is cast to ImageButton, so the listener must be attached to one.
    ImageButton btn2 = (ImageButton)btn;
    MyMusicController controller = activity.mediaController;
    // RANDOM and CIRCLE alternate, and any other value becomes RANDOM. advanceTrack reads the new
    // mode on the next controller step.
    if (controller.shuffleMode == MyMusicController.ShuffleMode.RANDOM) {
      controller.shuffleMode = MyMusicController.ShuffleMode.CIRCLE;
      btn2.setImageResource(R.drawable.sf_play_single_btn);
    }
    else {
      controller.shuffleMode = MyMusicController.ShuffleMode.RANDOM;
      btn2.setImageResource(R.drawable.sf_play_random_btn);
    }
  }

  public static void cycleRepeatMode(MusicViewActivity activity, View btn) {
    ImageButton btn2 = (ImageButton)btn;
    MyMusicController controller = activity.mediaController;
    MyMusicController.RepeatMode mode = controller.repeatMode;
    // The cycle runs ONCE → ALL → SINGLE_SONG → ONCE, and any other value goes to ONCE. The button
    // image follows the new mode.
    if (mode == MyMusicController.RepeatMode.ONCE) {
      controller.repeatMode = MyMusicController.RepeatMode.ALL;
      btn2.setImageResource(R.drawable.sf_play_repeat_btn);
    }
    else if (mode == MyMusicController.RepeatMode.ALL) {
      controller.repeatMode = MyMusicController.RepeatMode.SINGLE_SONG;
      btn2.setImageResource(R.drawable.sf_play_repeat_single_btn);
    }
    else {
      controller.repeatMode = MyMusicController.RepeatMode.ONCE;
      btn2.setImageResource(R.drawable.sf_mc_repeat);
    }
  }

  public static void removeRestView(MusicViewActivity activity) {
    // Looks the overlay up by its layout id; nothing happens when no overlay is present.
    View vg = activity.rootLayout.findViewById(R.id.sf_alert_layout);
    if (vg != null) {
      activity.rootLayout.removeView(vg);
    }
  }

  public static void selectTrack(MusicViewActivity activity, int index) {
    // Disables selection until playback reports an error or the fallback background, then stops
    // any current playback before switching. The index is not range-checked here.
    activity.trackList.setEnabled(false);
    activity.listButton.setEnabled(false);
    activity.trackIndex = index;
    if (activity.videoView.isPlaying()) {
      activity.videoView.stopPlayback();
    }
    activity.loadCover(activity.trackIndex);
    activity.loadText(activity.trackIndex);
    activity.playTrack(activity.trackIndex);
  }

  public static void requestVideoFocus(MusicViewActivity activity) {
    // Focus is requested only while a network connection is available.
    if (NetworkUtil.isConnected(CCDirector.theApp)) {
      activity.videoView.requestFocus();
    }
  }

  public static void resetMediaState(MusicViewActivity activity) {
    // Counterpart to showRestAlert: it resets the rest timer and resumes playback only if it is
    // paused.
    AppSession.getInstance().resetRestTimer();
    if (activity.mediaController != null && !activity.mediaController.isPlaying()) {
      activity.mediaController.doPauseResume();
    }
  }

  public static void startVideo(MusicViewActivity activity, Uri videoUri) {
    // Without a network connection nothing happens and no error is shown, so the list and list
    // button stay disabled.
    if (NetworkUtil.isConnected(CCDirector.theApp)) {
      activity.videoView.setVideoURI(videoUri);
      activity.videoView.requestFocus();
      activity.videoView.start();
    }
  }

  public static void shareBook(MusicViewActivity activity, Activity host) {
    // Pauses both the stream and the sound effects before sharing. The share task runs on the host
    // activity's UI thread with a bundle built from bookUid.
    activity.videoView.pause();
    SoundEngine.sharedEngine().pauseSound();
    Bundle bundle = AppSession.buildShareBundle(activity.bookUid);
    AppSession session = AppSession.getInstance();
    FacebookShareTask task = new FacebookShareTask(session, host, bundle);
    host.runOnUiThread(new FacebookShareRunnable(task, 0, host));
  }

  public static void finishPlayback(MusicViewActivity activity) {
    // Static entry for listeners; the same teardown runs when Back is pressed.
    activity.exitPlayback();
  }

  /**
   * The book flow is queued before the player is torn down; the screen then returns its result.
   */
  private void exitPlayback() {
    // Any pending download is cancelled so the book flow is the only queued request.
    DownloadManager.cancelAll();
    DownloadManager.enqueue(
        new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
    MusicManager musicVideo = this.videoView;
    // Removed before teardown so no session event triggers UI work while the player is being
    // released.
    AppSession.getInstance().removeListener(this);

    // Playback stops before the service is stopped and unbound, and the player is released last.
    musicVideo.stopPlayback();
    Context ctx = App.getAppContext();
    ctx.stopService(new Intent(ctx, MusicService.class));
    musicVideo.unbindFromService();
    musicVideo.releasePlayer();
    // Stops and releases all sound effects used by the animate helpers.
    SoundEngine.sharedEngine().stopSound();
    SoundEngine.sharedEngine().realesAllSounds();
    // Marks "read123" true in the session.
    AppSession.getInstance().putBoolean("read123", Boolean.TRUE);

    // The result intent carries "isFromView" = "MusicViewActivity" for the calling screen.
    Bundle b = new Bundle();
    b.putString("isFromView", "MusicViewActivity");

    Intent i = new Intent();
    i.putExtras(b);
    setResult(RESULT_OK, i);

    // Detaches the tracker that onResume attached, before the activity finishes.
    SessionTracker.getInstance().detach();
    finish();
  }
}
