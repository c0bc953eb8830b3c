/*
 * Shows a book's extra attachments as a row of up to six boats over layered scenery, the sixth
 * drawn as a shark, and opens, counts or downloads each one when tapped. onEnter registers the
 * layer with the session and enqueues one attachment-list request. When an AlertEvent arrives,
 * handleEvent loads the list and calls loadData to build the boats and their title plates. Taps go
 * through onClick to boatCommand and clickBoat, which open a downloaded item or start its
 * download; a later AlertEvent replays that tap through the saved index. A StudyBoat table keyed
 * by account, sub user, book and file holds visit counts that drive the stars, and background
 * swipes scroll the row 250 pixels a step.
 */
package tw.com.gardatro.layer.Magazine;

import android.content.ContentValues;
import android.database.Cursor;

import b8.ImageLoader;
import event.AlertEvent;

import j7.AppSession;

import java.io.File;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import n7.FlowRequest;
import q7.DownloadManager;

import r7.AttachmentListRequest;
import r7.DownloadTask;

import t7.AttachmentItem;
import t7.AttachmentList;

import tw.com.gardatro.layer.LobbyLayer;
import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.OnSpriteSwipeListener;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.layer.pageview.MagExtraPageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;

/**
 * Sprite tags connect the layer to its handlers: onClick and onSwipe branch on the tag of the
 * touched sprite, and handleEvent receives session events while the layer is entered.
 */
public class ASMagazineExtraPreviewLayer extends CCColorLayer implements
    OnSpriteClickListener, OnSpriteSwipeListener, RunningObjectUIListener {
  private static final String STUDY_TITLE_BACK_PNG = "study/titleback.png";
  private static final String STUDY_ICON_STAR_GOLD_PNG =
      "study/study-icons-star-gold.png";
  private static final String FONT_NAME_NORMAL = "Normal";
  private static final String ENTER_COUNT = "enter_count";
  private static final String STUDY_BOAT = "StudyBoat";

  /**
   * Number of steps the row has been scrolled left; onSwipe keeps it between 0 and 5, and each
   * step is 250 pixels.
   */
  private int studyCount = 0;
  /**
   * Boat tags are 49001 plus ten times the item index, so (tag - BOAT_SPRITE1) / 10 recovers the
   * index: 49031 gives 3, and SHARK_SPRITE 49051 gives 5.
   */
  private static final int BOAT_SPRITE1 = 49001;
  private static final int BOAT_SPRITE2 = 49011;
  private static final int BOAT_SPRITE3 = 49021;
  private static final int BOAT_SPRITE4 = 49031;
  private static final int BOAT_SPRITE5 = 49041;
  /**
   * Title plate tags use the same step of ten from 49002, with TITLE_SPRITE6 at 49052 for index 5,
   * so onSwipe reaches boat i and plate i as base plus 10 * i.
   */
  private static final int TITLE_SPRITE1 = 49002;
  private static final int TITLE_SPRITE2 = 49012;
  private static final int TITLE_SPRITE3 = 49022;
  private static final int TITLE_SPRITE4 = 49032;
  private static final int TITLE_SPRITE5 = 49042;
  private static final int SHARK_SPRITE = 49051;
  private static final int TITLE_SPRITE6 = 49052;

  /**
   * Index of the item whose download is in flight, or -1 when there is none; handleEvent turns it
   * back into a boat tag.
   */
  private int mDownloadingIndex = -1;

  /**
   * Stars for the title plates of items 0 to 4; the sixth plate keeps its stars as locals.
   */
  private ClickableSprite star01_1;
  private ClickableSprite star01_2;
  private ClickableSprite star01_3;
  private ClickableSprite star02_1;
  private ClickableSprite star02_2;
  private ClickableSprite star02_3;
  private ClickableSprite star03_1;
  private ClickableSprite star03_2;
  private ClickableSprite star03_3;
  private ClickableSprite star04_1;
  private ClickableSprite star04_2;
  private ClickableSprite star04_3;
  private ClickableSprite star05_1;
  private ClickableSprite star05_2;
  private ClickableSprite star05_3;

  /**
   * Item index of the last tapped boat; clickBoat sets it and openBook reads it, so openBook
   * depends on clickBoat having set it for the same tap.
   */
  private int index;
  private ClickableSprite titleback01;
  private ClickableSprite titleback02;
  private ClickableSprite titleback03;
  private ClickableSprite titleback04;
  private ClickableSprite titleback05;
  private ClickableSprite titleback06;
  private ClickableSprite bgSprite;
  /**
   * Stays null until the first list AlertEvent; onSwipe returns early while it is null.
   */
  private AttachmentList mCurrentAttachment = null;
  private boolean loaded = false;
  private String mUDID = null;
  /**
   * Read once at construction; it scales the box of each title label in loadData.
   */
  private float mScale = AppSession.getInstance().getScaleFactor();
  /**
   * Set while a DownloadTask is queued, so that the next AlertEvent is handled as a finished
   * download rather than as the list.
   */
  boolean mIsDownloading = false;
  FlowRequest mGetAttachmentFileRequest = null;

  /**
   * Wraps a new layer in a scene under tag 9527 so the director can switch to it.
   */
  public static CCScene scene() {
    CCScene scene = CCScene.node();
    CCNode studyBoat = new ASMagazineExtraPreviewLayer();
    studyBoat.setTag(9527);
    scene.addChild(studyBoat);
    return scene;
  }

  /**
   * Sets up only the white backdrop and the two farthest scenery strips; the boats wait until the
   * attachment list has arrived.
   */
  public ASMagazineExtraPreviewLayer() {
    super(ccColor4B.ccc4(255, 255, 255, 255));

    // This first sprite, tag 100, is the one whose swipes onSwipe acts on.
    bgSprite = new ClickableSprite("study/bg3.jpg");
    bgSprite.setPosition(640, 376);
    bgSprite.setTag(100);
    bgSprite.setCanSwipe(true);
    bgSprite.setCanLight(false);
    bgSprite.setIsTouchEnabled(true);
    addChild(bgSprite);

    // The field is reused for each later strip, so from here on it no longer refers to the swipe
    // sprite.
    bgSprite = new ClickableSprite("study/bg3-6.png");
    bgSprite.setPosition(640, 253);
    addChild(bgSprite);
  }

  @Override
  public void onEnter() {
    // Registering on every entry pairs with removeListener in onExit.
    super.onEnter();
    AppSession.getInstance().addListener(this);
    // onEnter can run again when the layer re-enters a scene. The flag keeps the list request to
    // one per layer.
    if (loaded) {
      return;
    }
    loaded = true;
    // The book id is fixed here and is used for file paths, database keys and requests.
    mUDID = AppSession.getInstance().currentBookId;
    DownloadManager.enqueue(new AttachmentListRequest(mUDID));
  }

  /**
   * Builds the scene back to front: the attachment count decides which boats exist, and each boat
   * is added between scenery strips so that strips added later overlap it, giving depth. A boat is
   * fully opaque when its file exists at book id/file name and drawn at 153 of 255 when it still
   * needs a download. With zero items, only the scenery, buttons and cover appear; items past the
   * sixth are not shown.
   */
  public void loadData() {
    ClickableSprite boat1;
    int boat = mCurrentAttachment.getItems().size();
    CGSize winSize = CCDirector.sharedDirector().winSize();
    // Boats sit at halfWidth plus 250 per item, the same distance one swipe step moves them; the
    // shark sits 400 past the fifth boat instead.
    float halfWidth = winSize.width / 2;
    // The third boat is added first, at y 530, so every other boat and strip is drawn over it.
    if (boat >= 3) {
      boat1 = new ClickableSprite("study/boat-color-03.png");
      boat1.setPosition(halfWidth + 500, 530);
      boat1.setTag(BOAT_SPRITE3);
      boat1.setIsTouchEnabled(true);
      addChild(boat1);
      AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
          2);
      if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
        boat1.setOpacity(255);
      } else {
        boat1.setOpacity(153);
      }
    }

    bgSprite = new ClickableSprite("study/bg3-5.png");
    bgSprite.setPosition(640, 234);
    addChild(bgSprite);

    // The first boat, at y 500, goes in front of the strip just added and behind every strip added
    // after it.
    if (boat >= 1) {
      boat1 = new ClickableSprite("study/boat-color-01.png");
      boat1.setPosition(halfWidth, 500);
      boat1.setTag(BOAT_SPRITE1);
      boat1.setIsTouchEnabled(true);
      addChild(boat1);
      AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
          0);
      if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
        boat1.setOpacity(255);
      } else {
        boat1.setOpacity(153);
      }
    }

    if (boat >= 4) {
      boat1 = new ClickableSprite("study/boat-color-04.png");
      boat1.setPosition(halfWidth + 750, 500);
      boat1.setTag(BOAT_SPRITE4);
      boat1.setIsTouchEnabled(true);
      addChild(boat1);
      AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
          3);
      if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
        boat1.setOpacity(255);
      } else {
        boat1.setOpacity(153);
      }
    }

    bgSprite = new ClickableSprite("study/bg3-4.png");
    bgSprite.setPosition(640, 216);
    addChild(bgSprite);

    if (boat >= 2) {
      boat1 = new ClickableSprite("study/boat-color-02.png");
      boat1.setPosition(halfWidth + 250, 450);
      boat1.setTag(BOAT_SPRITE2);
      boat1.setIsTouchEnabled(true);
      addChild(boat1);
      AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
          1);
      if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
        boat1.setOpacity(255);
      } else {
        boat1.setOpacity(153);
      }
    }

    if (boat >= 5) {
      boat1 = new ClickableSprite("study/boat-color-05.png");
      boat1.setPosition(halfWidth + 1000, 450);
      boat1.setTag(BOAT_SPRITE5);
      boat1.setIsTouchEnabled(true);
      addChild(boat1);
      AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
          4);
      if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
        boat1.setOpacity(255);
      } else {
        boat1.setOpacity(153);
      }
    }

    // The sixth item is drawn as a shark but is tapped and scrolled like the boats, as index 5.
    if (boat >= 6) {
      boat1 = new ClickableSprite("study/shark.png");
      boat1.setPosition(halfWidth + 1250 + 150, 400);
      boat1.setTag(SHARK_SPRITE);
      boat1.setIsTouchEnabled(true);
      addChild(boat1);
      AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
          5);
      if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
        boat1.setOpacity(255);
      } else {
        boat1.setOpacity(153);
      }
    }

    bgSprite = new ClickableSprite("study/bg3-3.png");
    bgSprite.setPosition(640, 198);
    addChild(bgSprite);

    CCSprite background2 = new ClickableSprite("study/bg3-2.png");
    background2.setPosition(640, 176);
    addChild(background2);

    CCSprite background1 = new ClickableSprite("study/bg3-1.png");
    background1.setPosition(640, 126);
    addChild(background1);

    CCSprite cloudName = new ClickableSprite("study/cloudname-study.png");
    cloudName.setPosition(640, 694);
    addChild(cloudName);

    ClickableSprite logo = new ClickableSprite("total/logo.png");
    logo.setPosition(150, 714);
    logo.setTag(4000200);
    logo.setIsTouchEnabled(true);
    addChild(logo);

    ClickableSprite backButton = new ClickableSprite("study/backstudy.png");
    backButton.setPosition(150, 650);
    backButton.setTag(3);
    backButton.setIsTouchEnabled(true);
    addChild(backButton);

    // The book cover is loaded from the book directory's parent path and name, then drawn at 0.66
    // scale near the bottom.
    File profileFile = ImageLoader.getBookDir();
    CCSprite pic = ClickableSprite.sprite(profileFile.getParent(),
        profileFile.getName());
    pic.setScale(0.66f);
    pic.setPosition(640, 135);
    addChild(pic);

    ClickableSprite addToBag = new ClickableSprite("total/add_to_bag.png");
    addToBag.setPosition(795, 200);
    addToBag.setIsTouchEnabled(true);
    addToBag.setTag(4);
    addChild(addToBag);

    CCSprite front = new ClickableSprite("study/front.png");
    front.setPosition(650, 10);
    addChild(front);

    // Each title plate gets a label and three stars as children, so their positions are relative
    // to the plate. If the window is 1280 wide, halfWidth is 640: the label sits at x 75 and the
    // stars at x 60, 90 and 120, all at y -11.
    AttachmentItem item;
    CGSize textSize = CGSize.make(110 * mScale, 29 * mScale);
    ccColor3B black = ccColor3B.ccBLACK;

    if (boat >= 1) {
      item = (AttachmentItem) mCurrentAttachment.getItems().get(0);
      titleback01 = new ClickableSprite(STUDY_TITLE_BACK_PNG);
      titleback01.setPosition(halfWidth, 410);
      titleback01.setTag(TITLE_SPRITE1);
      addChild(titleback01);
      CCSprite text = CCLabel.makeLabel(item.getTitle(), textSize,
          CCLabel.TextAlignment.CENTER, FONT_NAME_NORMAL, 16);
      text.setPosition(halfWidth - 500 - 65, 19);
      text.setColor(black);
      star01_1 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star01_1.setPosition(halfWidth - 500 - 80, -11);
      star01_2 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star01_2.setPosition(halfWidth - 500 - 50, -11);
      star01_3 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star01_3.setPosition(halfWidth - 500 - 20, -11);
      titleback01.addChild(text);
      titleback01.addChild(star01_1);
      titleback01.addChild(star01_2);
      titleback01.addChild(star01_3);
      // Stars show the visit count capped at three: 0 hides all of them, 1 shows one, 2 shows two,
      // and 3 or more shows all three.
      int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
      if (enter_count == 0) {
        star01_1.setVisible(false);
        star01_2.setVisible(false);
        star01_3.setVisible(false);
      } else if (enter_count == 1) {
        star01_1.setVisible(true);
        star01_2.setVisible(false);
        star01_3.setVisible(false);
      } else if (enter_count == 2) {
        star01_1.setVisible(true);
        star01_2.setVisible(true);
        star01_3.setVisible(false);
      } else if (enter_count >= 3) {
        star01_1.setVisible(true);
        star01_2.setVisible(true);
        star01_3.setVisible(true);
      }
    }

    // The second plate follows the same label and star rule for item 1 and sits under the second
    // boat at y 360.
    if (boat >= 2) {
      item = (AttachmentItem) mCurrentAttachment.getItems().get(1);
      titleback02 = new ClickableSprite(STUDY_TITLE_BACK_PNG);
      titleback02.setPosition(halfWidth + 250, 360);
      titleback02.setTag(TITLE_SPRITE2);
      addChild(titleback02);
      CCSprite text = CCLabel.makeLabel(item.getTitle(), textSize,
          CCLabel.TextAlignment.CENTER, FONT_NAME_NORMAL, 16);
      text.setPosition(halfWidth - 500 - 65, 19);
      text.setColor(black);
      star02_1 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star02_1.setPosition(halfWidth - 500 - 80, -11);
      star02_2 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star02_2.setPosition(halfWidth - 500 - 50, -11);
      star02_3 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star02_3.setPosition(halfWidth - 500 - 20, -11);
      titleback02.addChild(text);
      titleback02.addChild(star02_1);
      titleback02.addChild(star02_2);
      titleback02.addChild(star02_3);
      int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
      if (enter_count == 0) {
        star02_1.setVisible(false);
        star02_2.setVisible(false);
        star02_3.setVisible(false);
      } else if (enter_count == 1) {
        star02_1.setVisible(true);
        star02_2.setVisible(false);
        star02_3.setVisible(false);
      } else if (enter_count == 2) {
        star02_1.setVisible(true);
        star02_2.setVisible(true);
        star02_3.setVisible(false);
      } else if (enter_count >= 3) {
        star02_1.setVisible(true);
        star02_2.setVisible(true);
        star02_3.setVisible(true);
      }
    }

    if (boat >= 3) {
      item = (AttachmentItem) mCurrentAttachment.getItems().get(2);
      titleback03 = new ClickableSprite(STUDY_TITLE_BACK_PNG);
      titleback03.setPosition(halfWidth + 500, 440);
      titleback03.setTag(TITLE_SPRITE3);
      addChild(titleback03);
      CCSprite text = CCLabel.makeLabel(item.getTitle(), textSize,
          CCLabel.TextAlignment.CENTER, FONT_NAME_NORMAL, 16);
      text.setPosition(halfWidth - 500 - 65, 19);
      text.setColor(black);
      star03_1 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star03_1.setPosition(halfWidth - 500 - 80, -11);
      star03_2 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star03_2.setPosition(halfWidth - 500 - 50, -11);
      star03_3 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star03_3.setPosition(halfWidth - 500 - 20, -11);
      titleback03.addChild(text);
      titleback03.addChild(star03_1);
      titleback03.addChild(star03_2);
      titleback03.addChild(star03_3);
      int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
      if (enter_count == 0) {
        star03_1.setVisible(false);
        star03_2.setVisible(false);
        star03_3.setVisible(false);
      } else if (enter_count == 1) {
        star03_1.setVisible(true);
        star03_2.setVisible(false);
        star03_3.setVisible(false);
      } else if (enter_count == 2) {
        star03_1.setVisible(true);
        star03_2.setVisible(true);
        star03_3.setVisible(false);
      } else if (enter_count >= 3) {
        star03_1.setVisible(true);
        star03_2.setVisible(true);
        star03_3.setVisible(true);
      }
    }

    if (boat >= 4) {
      item = (AttachmentItem) mCurrentAttachment.getItems().get(3);
      titleback04 = new ClickableSprite(STUDY_TITLE_BACK_PNG);
      titleback04.setPosition(halfWidth + 750, 410);
      titleback04.setTag(TITLE_SPRITE4);
      addChild(titleback04);
      CCSprite text = CCLabel.makeLabel(item.getTitle(), textSize,
          CCLabel.TextAlignment.CENTER, FONT_NAME_NORMAL, 16);
      text.setPosition(halfWidth - 500 - 65, 19);
      text.setColor(black);
      star04_1 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star04_1.setPosition(halfWidth - 500 - 80, -11);
      star04_2 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star04_2.setPosition(halfWidth - 500 - 50, -11);
      star04_3 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star04_3.setPosition(halfWidth - 500 - 20, -11);
      titleback04.addChild(text);
      titleback04.addChild(star04_1);
      titleback04.addChild(star04_2);
      titleback04.addChild(star04_3);
      int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
      if (enter_count == 0) {
        star04_1.setVisible(false);
        star04_2.setVisible(false);
        star04_3.setVisible(false);
      } else if (enter_count == 1) {
        star04_1.setVisible(true);
        star04_2.setVisible(false);
        star04_3.setVisible(false);
      } else if (enter_count == 2) {
        star04_1.setVisible(true);
        star04_2.setVisible(true);
        star04_3.setVisible(false);
      } else if (enter_count >= 3) {
        star04_1.setVisible(true);
        star04_2.setVisible(true);
        star04_3.setVisible(true);
      }
    }

    if (boat >= 5) {
      item = (AttachmentItem) mCurrentAttachment.getItems().get(4);
      titleback05 = new ClickableSprite(STUDY_TITLE_BACK_PNG);
      titleback05.setPosition(halfWidth + 1000, 360);
      titleback05.setTag(TITLE_SPRITE5);
      addChild(titleback05);
      CCSprite text = CCLabel.makeLabel(item.getTitle(), textSize,
          CCLabel.TextAlignment.CENTER, FONT_NAME_NORMAL, 16);
      text.setPosition(halfWidth - 500 - 65, 19);
      text.setColor(black);
      star05_1 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star05_1.setPosition(halfWidth - 500 - 80, -11);
      star05_2 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star05_2.setPosition(halfWidth - 500 - 50, -11);
      star05_3 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star05_3.setPosition(halfWidth - 500 - 20, -11);
      titleback05.addChild(text);
      titleback05.addChild(star05_1);
      titleback05.addChild(star05_2);
      titleback05.addChild(star05_3);
      int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
      if (enter_count == 0) {
        star05_1.setVisible(false);
        star05_2.setVisible(false);
        star05_3.setVisible(false);
      } else if (enter_count == 1) {
        star05_1.setVisible(true);
        star05_2.setVisible(false);
        star05_3.setVisible(false);
      } else if (enter_count == 2) {
        star05_1.setVisible(true);
        star05_2.setVisible(true);
        star05_3.setVisible(false);
      } else if (enter_count >= 3) {
        star05_1.setVisible(true);
        star05_2.setVisible(true);
        star05_3.setVisible(true);
      }
    }

    // The sixth plate sits at halfWidth plus 1300, and its stars are never stored in fields.
    if (boat >= 6) {
      item = (AttachmentItem) mCurrentAttachment.getItems().get(5);
      titleback06 = new ClickableSprite(STUDY_TITLE_BACK_PNG);
      titleback06.setPosition(halfWidth + 1250 + 50, 360);
      titleback06.setTag(TITLE_SPRITE6);
      addChild(titleback06);
      CCSprite text = CCLabel.makeLabel(item.getTitle(), textSize,
          CCLabel.TextAlignment.CENTER, FONT_NAME_NORMAL, 16);
      text.setPosition(halfWidth - 500 - 65, 19);
      text.setColor(black);
      CCSprite star1 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star1.setPosition(halfWidth - 500 - 80, -11);
      CCSprite star2 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star2.setPosition(halfWidth - 500 - 50, -11);
      CCSprite star3 = new ClickableSprite(STUDY_ICON_STAR_GOLD_PNG);
      star3.setPosition(halfWidth - 500 - 20, -11);
      titleback06.addChild(text);
      titleback06.addChild(star1);
      titleback06.addChild(star2);
      titleback06.addChild(star3);
      int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
      if (enter_count == 0) {
        star1.setVisible(false);
        star2.setVisible(false);
        star3.setVisible(false);
      } else if (enter_count == 1) {
        star1.setVisible(true);
        star2.setVisible(false);
        star3.setVisible(false);
      } else if (enter_count == 2) {
        star1.setVisible(true);
        star2.setVisible(true);
        star3.setVisible(false);
      } else if (enter_count >= 3) {
        star1.setVisible(true);
        star2.setVisible(true);
        star3.setVisible(true);
      }
    }
  }

  /**
   * Reads the visit count of one file of one book from StudyBoat for the logged-in account and sub
   * user. Only the first matching row is used, and its text is parsed as an int; when there is no
   * row the result is 0. A value that is not a number makes Integer.valueOf throw
   * NumberFormatException.
   */
  public int getAttachmentEnterCount(String book_id, String fileName) {
    int enter_count = 0;
    String main_id = AppSession.getInstance().loginData.account;
    String sub_id = AppSession.getInstance().getString(
        "_sub_user_logon_id_");
    Cursor c = AppSession.getInstance().database.query(STUDY_BOAT,
        new String[] { ENTER_COUNT }, "main_id=? and sub_id=? and book_id=?"
            + " and boat_id=?", new String[] { main_id, sub_id, book_id,
            fileName }, null, null, null);
    if (c.moveToFirst()) {
      enter_count = Integer.valueOf(c.getString(c.getColumnIndex(ENTER_COUNT)))
          .intValue();
    }
    c.close();
    return enter_count;
  }

  /**
   * Stores a visit count by deleting every row with the same four-part key and inserting one new
   * row, so duplicate rows collapse into a single row holding the new value.
   */
  public void setAttachmentEnterCount(String book_id, String fileName,
      int enter_count) {
    String main_id = AppSession.getInstance().loginData.account;
    String sub_id = AppSession.getInstance().getString(
        "_sub_user_logon_id_");
    AppSession.getInstance().database.delete(STUDY_BOAT,
        "main_id=? and sub_id=? and book_id=? and boat_id=?", new String[] {
            main_id, sub_id, book_id, fileName });
    ContentValues cv = new ContentValues();
    cv.put("main_id", main_id);
    cv.put("sub_id", sub_id);
    cv.put("book_id", book_id);
    cv.put("boat_id", fileName);
    cv.put("enter_count", enter_count);
    // This table name literal is the same value as STUDY_BOAT, which the query and the delete use.
    AppSession.getInstance().database.insert("StudyBoat", null, cv);
  }

  @Override
  public void onClick(CCSprite sprite, int tag) {
    if (tag == 4000200) {
      cancelDownload();
      CCDirector.sharedDirector().replaceScene(LobbyLayer.scene());
    } else if (tag == 4000100 || tag == 3) {
      cancelDownload();
      CCDirector.sharedDirector().replaceScene(
          MagazinePreviewLayer.scene());
    } else if (tag == BOAT_SPRITE1) {
      boatCommand(tag);
    } else if (tag == BOAT_SPRITE2) {
      boatCommand(tag);
    } else if (tag == BOAT_SPRITE3) {
      boatCommand(tag);
    } else if (tag == BOAT_SPRITE4) {
      boatCommand(tag);
    } else if (tag == BOAT_SPRITE5) {
      boatCommand(tag);
    } else if (tag == SHARK_SPRITE) {
      boatCommand(tag);
    }
  }

  /**
   * Both leave paths in onClick call this before replacing the scene.
   */
  private void cancelDownload() {
    // Cancels only when a download is flagged and a request is held; another file may then be
    // fetched.
    if (mIsDownloading && mGetAttachmentFileRequest != null) {
      DownloadManager.cancel(mGetAttachmentFileRequest);
      mIsDownloading = false;
      mDownloadingIndex = -1;
    }

  }

  /**
   * A tap on a downloaded item always goes through and drops any download in flight. A tap on an
   * item not yet downloaded is ignored while another download is tracked, so a second download is
   * not started alongside it.
   */
  private void boatCommand(int tag) {
    // For SHARK_SPRITE this is (49051 - 49001) / 10 = 5.
    index = (tag - BOAT_SPRITE1) / 10;
    AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
        index);
    if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
      cancelDownload();
      clickBoat(tag);
    } else {
      if (mDownloadingIndex == -1) {
        clickBoat(tag);
      }
    }
  }

  /**
   * Opens or downloads the item behind a boat tag. In an ordered list, an item opens only if the
   * previous item has been visited at least once; item 0 has no predecessor and passes the check.
   * In an unordered list, any item may open. Types 0 and 3 open as a book named by the file name
   * without its extension; types 1 and 2 count a visit and pass the file path to the login
   * object's openFile; any other type does nothing. A missing file starts a DownloadTask and
   * records its index so that handleEvent can call back here.
   */
  private void clickBoat(int tag) {
    index = (tag - BOAT_SPRITE1) / 10;
    AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
        index);
    boolean can_preview = mCurrentAttachment.isOrdered();
    boolean preview_before = true;
    // For index 2 in an ordered list, item 1 needs a count above 0 from an earlier open; otherwise
    // the tap does nothing.
    if (index > 0) {
      AttachmentItem preitem = (AttachmentItem) mCurrentAttachment.getItems()
          .get(index - 1);
      preview_before = (getAttachmentEnterCount(mUDID, preitem.getFileName()) > 0);
    }
    if (can_preview) {
      if (preview_before) {
        if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
          int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
          if (item.getType() == 0 || item.getType() == 3) {
            String book_str = item.getFileName();
            // This local shadows the field, which still holds the item index that openBook reads.
            // Only the last extension is dropped, so a.b.zip becomes a.b, and a name with no dot
            // stays whole.
            int index = item.getFileName().lastIndexOf(".");
            if (index != -1) {
              book_str = book_str.substring(0, index);
            }
            openBook(book_str);
          } else if (item.getType() == 1 || item.getType() == 2) {
            setAttachmentEnterCount(mUDID, item.getFileName(), enter_count + 1);
            AppSession.getInstance().getLogin()
                .openFile(ImageLoader.getFile(mUDID + "/" + item.getFileName())
                    .getPath());
          }
        } else {
          // handleEvent and cancelDownload read these three assignments.
          mIsDownloading = true;
          mDownloadingIndex = index;
          DownloadTask request = new DownloadTask(mUDID, item.getFileName(),
              item.getType());
          DownloadManager.enqueue(request);
          mGetAttachmentFileRequest = request;
        }
      }
    } else {
      // Without ordering there is no predecessor check; the steps for opening and downloading are
      // the same as above.
      if (ImageLoader.exists(mUDID + "/" + item.getFileName())) {
        int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
        if (item.getType() == 0 || item.getType() == 3) {
          String book_str = item.getFileName();
          int index = item.getFileName().lastIndexOf(".");
          if (index != -1) {
            book_str = book_str.substring(0, index);
          }
          openBook(book_str);
        } else if (item.getType() == 1 || item.getType() == 2) {
          setAttachmentEnterCount(mUDID, item.getFileName(), enter_count + 1);
          AppSession.getInstance().getLogin()
              .openFile(ImageLoader.getFile(mUDID + "/" + item.getFileName())
                  .getPath());
        }
      } else {
        mIsDownloading = true;
        mDownloadingIndex = index;
        DownloadTask request = new DownloadTask(mUDID, item.getFileName(),
            item.getType());
        DownloadManager.enqueue(request);
        mGetAttachmentFileRequest = request;
      }
    }
  }

  /**
   * Counts a visit for the item at the field index, makes the book found under book_str the
   * current book, and replaces the scene with the page view. The count is stored under the
   * attachment's file name, not under book_str.
   */
  private void openBook(String book_str) {
    Book book = Book.findById(book_str);
    AttachmentItem item = (AttachmentItem) mCurrentAttachment.getItems().get(
        index);
    int enter_count = getAttachmentEnterCount(mUDID, item.getFileName());
    setAttachmentEnterCount(mUDID, item.getFileName(), enter_count + 1);
    AppSession.getInstance().setCurrentBook(book);
    CCDirector.sharedDirector().replaceScene(MagExtraPageViewLayer.scene());
  }

  @Override
  public void handleEvent(Object sender, Object... args) {
    // The list request and each attachment download end with an AlertEvent for this book: a
    // finished download opens its item, and the list builds the boats.
    if (sender instanceof AlertEvent && mIsDownloading) {
      mIsDownloading = false;
      // For a download of index 3, this rebuilds tag 49031 and replays the tap. clickBoat checks
      // the file again, so the item opens if it is now on disk; otherwise another download is
      // queued.
      int tag = BOAT_SPRITE1 + mDownloadingIndex * 10;
      mDownloadingIndex = -1;
      clickBoat(tag);
    } else if (sender instanceof AlertEvent) {
      // An AlertEvent that arrives while no download is flagged reloads the list and builds the
      // sprites again; loadData adds new children each time it runs.
      mCurrentAttachment = AttachmentList.load(mUDID);
      loadData();
    }
  }

  @Override
  public void onExit() {
    // Removing the listener stops session events from reaching this layer once it has left the
    // scene; onEnter adds it back.
    super.onExit();
    AppSession.getInstance().removeListener(this);
  }

  /**
   * Scrolls the boats and title plates together when the background sprite (tag 100) is swiped.
   * Direction 2 moves them 250 to the left while studyCount is below 5, and direction 3 moves them
   * back while it is above 0; any other direction, or a swipe past a limit, does nothing. A swipe
   * is dropped while any boat or plate is still moving, so moves do not overlap and positions stay
   * on the 250-pixel grid.
   */
  @Override
  public void onSwipe(CCSprite sprite, int tag, int dir) {
    if (mCurrentAttachment == null) {
      return;
    }
    // The cap of six matches the tags that loadData creates, and with fewer items the loops touch
    // only sprites that exist.
    int i, size = Math.min(mCurrentAttachment.getItems().size(), 6);
    if (size == 0) {
      return;
    }
    if (tag == 100) {
      int studyMove = 0;

      if (dir == 2 && studyCount < 5) { // 向左
        studyMove = -1;
      } else if (dir == 3 && studyCount > 0) { // 向右
        studyMove = +1;
      }
      if (studyMove == 0) {
        return;
      }
      for (i = 0; i < size; i++) {
        if (CCActionManager.sharedManager().numberOfRunningActions(
            getChildByTag(BOAT_SPRITE1 + 10 * i)) > 0) {
          return;
        } else {
          if (CCActionManager.sharedManager().numberOfRunningActions(
              getChildByTag(TITLE_SPRITE1 + 10 * i)) > 0) {
            return;
          }
        }
      }
      // A left swipe (studyMove -1) raises studyCount; after five left swipes from the start it is
      // 5 and the row has moved 1250 to the left.
      studyCount -= studyMove;
      int move_x = studyMove * 250;
      for (i = 0; i < size; i++) {
        getChildByTag(BOAT_SPRITE1 + 10 * i).runAction(
            CCMoveBy.action(0.5f, CGPoint.ccp(move_x, 0)));
        getChildByTag(TITLE_SPRITE1 + 10 * i).runAction(
            CCMoveBy.action(0.5f, CGPoint.ccp(move_x, 0)));
      }
    }
  }
}
