/*
 * Builds a 1024x139 painting toolbar of cocos2d sprites that drives a TouchPaintSprite: color
 * buttons set its stroke color, three brush buttons set its line width and swap their own images,
 * and erase and clear buttons act on it too. Children are tagged with the constants below, and
 * onClick switches on those tags to decide what to change. A transparent touch area slides the
 * whole toolbar between two heights and tells the optional ASToolbarHandler which way it went. The
 * paint sprite must be passed to the constructor, because building the children already sets its
 * line width.
 */
package tw.com.gardatro.layer.ToolBar;

import android.view.MotionEvent;

import b8.ImageLoader;
import b8.Logger;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.TouchPaintSprite;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class ASStudyToolbar extends ClickableSprite implements OnSpriteClickListener {
	/**
	 * Tag of the transparent slide toggle; onClick has no case for it, so if this tag ever reaches
	 * onClick it only fires the back-button callback.
	 */
	public static final int STUDY_TOOLBAR_TOUCHRECT = 1005100;

	/**
	 * Color, size, erase and clear tags must all differ, since onClick uses them as case labels
	 * and Java rejects duplicate labels at compile time.
	 */
	public static final int STUDY_TOOLBAR_RED = 1005101;
	public static final int STUDY_TOOLBAR_ORANGE = 1005102;
	public static final int STUDY_TOOLBAR_GREEN = 1005105;
	public static final int STUDY_TOOLBAR_BLUE = 1005106;
	public static final int STUDY_TOOLBAR_PURPLE = 1005107;

	public static final int STUDY_TOOLBAR_SMALL = 1005108;
	public static final int STUDY_TOOLBAR_MEDIUM = 1005109;
	public static final int STUDY_TOOLBAR_LARGE = 1005110;

	public static final int STUDY_TOOLBAR_ERASE = 1005111;
	public static final int STUDY_TOOLBAR_CLEAR = 1005112;

	public static final int STUDY_TOOLBAR_DEEPBLUE = 1005113;
	public static final int STUDY_TOOLBAR_PINK = 1005114;
	public static final int STUDY_TOOLBAR_YELLOW = 1005115;
	public static final int STUDY_TOOLBAR_BROWN = 1005116;
	public static final int STUDY_TOOLBAR_DARKGREEN = 1005117;
	public static final int STUDY_TOOLBAR_GRAY = 1005118;
	public static final int STUDY_TOOLBAR_BLACK = 1005119;

	private final String toolbar_choosecolor_up_png = "toolbar/choosecolor_up.png";
	private final String toolbar_choosecolor_down_png = "toolbar/choosecolor_down.png";
	private final String Storypaint_sp_draw_brush_1_png = "Storypaint/sp_draw_brush_1.png";
	private final String Storypaint_sp_draw_brush_3_png = "Storypaint/sp_draw_brush_3.png";

	/**
	 * Records which of the two slide positions the toolbar is at or heading to; it flips as soon
	 * as a toggle starts, before the 0.5 second move ends.
	 */
	private boolean mToolbarVisible = true;
	/**
	 * Optional; null until setHandler is called, and every place that calls it checks for null
	 * first.
	 */
	ASToolbarHandler mHandler;
	private ClickableSprite toolbar_bg;
	private TouchPaintSprite mTouchPaintSprite = null;

	/**
	 * Kept as fields so onClick can swap their textures when the brush size changes.
	 */
	ClickableSprite brush1 = null;
	ClickableSprite brush2 = null;
	ClickableSprite brush3 = null;

	/**
	 * A fully transparent color at 1024x139 gives the toolbar its area, and the background image
	 * sits at (513, 69). showBtn only seeds the slide flag and does not move anything, so it
	 * should match where the caller places the toolbar. tpSprite must be stored before
	 * initSubNodes runs, since that method calls setLineWidth on it.
	 */
	public ASStudyToolbar(boolean showBtn, TouchPaintSprite tpSprite) {
		super(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 139));
		toolbar_bg = new ClickableSprite("toolbar/toolbar.png");
		toolbar_bg.setPosition(513, 69);
		addChild(toolbar_bg);
		mToolbarVisible = showBtn;
		mTouchPaintSprite = tpSprite;
		initSubNodes();
	}

	/**
	 * Lays out six color columns 70 apart, at x = 60 through 410; each has an icon at y 45 with a
	 * tagged up button above it at y 63 and a tagged down button below it at y 28. Then come the
	 * pen icon, three brush buttons, erase, clear and two divider bars; sprites added without a
	 * tag are decoration only.
	 */
	private void initSubNodes() {
		// Invisible touch area that slides the toolbar in and out
		ClickableSprite touch_act_rect = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(100, 100));
		touch_act_rect.setPosition(480, 88);
		touch_act_rect.setIsTargetTouchEnabled(true);
		touch_act_rect.setClickListener(new ClickListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite sender, MotionEvent event) {
				// Takes the touch, so its release reports the click below.
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite sender) {
				Logger.debug("onTouchBegan.." + mToolbarVisible);
				// Example: a visible toolbar is moved to y = -10 on the first tap and
				// onToolBarHide is called; the next tap moves it back to y = 69 and calls
				// onToolBarShow.
				if (mToolbarVisible) {
					mToolbarVisible = false;
					// The move runs on the toolbar itself, so every child slides with it,
					// including this toggle area.
					runAction(CCMoveTo.action(0.5f, CGPoint.ccp(512, -10)));
					if (mHandler != null)
						mHandler.onToolBarHide();
				} else {
					mToolbarVisible = true;
					runAction(CCMoveTo.action(0.5f, CGPoint.ccp(512, 69)));
					if (mHandler != null)
						mHandler.onToolBarShow();
				}
				return true;
			}
		});
		addChild(touch_act_rect, 0, STUDY_TOOLBAR_TOUCHRECT);
		
		ClickableSprite icon;
		icon = new ClickableSprite("toolbar/c80000_1110d6.png");
		icon.setPosition(60, 45);
		addChild(icon, 0);
		
		// All up buttons share one image and all down buttons another; they differ only by
		// position and tag.
		ClickableSprite toolbar_red_color = new ClickableSprite(toolbar_choosecolor_up_png);
		toolbar_red_color.setPosition(60, 63);
		addChild(toolbar_red_color, 0, STUDY_TOOLBAR_RED);
		toolbar_red_color.setIsTouchEnabled(true);
		ClickableSprite toolbar_deepblue_color = new ClickableSprite(toolbar_choosecolor_down_png);
		toolbar_deepblue_color.setPosition(60, 28);
		addChild(toolbar_deepblue_color, 0, STUDY_TOOLBAR_DEEPBLUE);
		toolbar_deepblue_color.setIsTouchEnabled(true);

		icon = new ClickableSprite("toolbar/ff3496_0195ff.png");
		icon.setPosition(130, 45);
		addChild(icon, 0);
		ClickableSprite toolbar_pink_color = new ClickableSprite(toolbar_choosecolor_up_png);
		toolbar_pink_color.setPosition(130, 63);
		addChild(toolbar_pink_color, 0, STUDY_TOOLBAR_PINK);
		toolbar_pink_color.setIsTouchEnabled(true);
		ClickableSprite toolbar_blue_color = new ClickableSprite(toolbar_choosecolor_down_png);
		toolbar_blue_color.setPosition(130, 28);
		addChild(toolbar_blue_color, 0, STUDY_TOOLBAR_BLUE);
		toolbar_blue_color.setIsTouchEnabled(true);

		icon = new ClickableSprite("toolbar/f7931e_500097.png");
		icon.setPosition(200, 45);
		addChild(icon, 0);
		ClickableSprite toolbar_orange_color = new ClickableSprite(toolbar_choosecolor_up_png);
		toolbar_orange_color.setPosition(200, 63);
		addChild(toolbar_orange_color, 0, STUDY_TOOLBAR_ORANGE);
		toolbar_orange_color.setIsTouchEnabled(true);
		ClickableSprite toolbar_purple_color = new ClickableSprite(toolbar_choosecolor_down_png);
		toolbar_purple_color.setPosition(200, 28);
		addChild(toolbar_purple_color, 0, STUDY_TOOLBAR_PURPLE);
		toolbar_purple_color.setIsTouchEnabled(true);

		icon = new ClickableSprite("toolbar/f6e71f_643200.png");
		icon.setPosition(270, 45);
		addChild(icon, 0);
		ClickableSprite toolbar_yellow_color = new ClickableSprite(toolbar_choosecolor_up_png);
		toolbar_yellow_color.setPosition(270, 63);
		addChild(toolbar_yellow_color, 0, STUDY_TOOLBAR_YELLOW);
		toolbar_yellow_color.setIsTouchEnabled(true);
		ClickableSprite toolbar_brown_color = new ClickableSprite(toolbar_choosecolor_down_png);
		toolbar_brown_color.setPosition(270, 28);
		addChild(toolbar_brown_color, 0, STUDY_TOOLBAR_BROWN);
		toolbar_brown_color.setIsTouchEnabled(true);

		icon = new ClickableSprite("toolbar/009600_ababab.png");
		icon.setPosition(340, 45);
		addChild(icon, 0);
		ClickableSprite toolbar_darkgreen_color = new ClickableSprite(toolbar_choosecolor_up_png);
		toolbar_darkgreen_color.setPosition(340, 63);
		addChild(toolbar_darkgreen_color, 0, STUDY_TOOLBAR_DARKGREEN);
		toolbar_darkgreen_color.setIsTouchEnabled(true);
		ClickableSprite toolbar_gray_color = new ClickableSprite(toolbar_choosecolor_down_png);
		toolbar_gray_color.setPosition(340, 28);
		addChild(toolbar_gray_color, 0, STUDY_TOOLBAR_GRAY);
		toolbar_gray_color.setIsTouchEnabled(true);

		icon = new ClickableSprite("toolbar/a7cf03_000000.png");
		icon.setPosition(410, 45);
		addChild(icon, 0);
		ClickableSprite toolbar_green_color = new ClickableSprite(toolbar_choosecolor_up_png);
		toolbar_green_color.setPosition(410, 63);
		addChild(toolbar_green_color, 0, STUDY_TOOLBAR_GREEN);
		toolbar_green_color.setIsTouchEnabled(true);
		ClickableSprite toolbar_black_color = new ClickableSprite(toolbar_choosecolor_down_png);
		toolbar_black_color.setPosition(410, 28);
		addChild(toolbar_black_color, 0, STUDY_TOOLBAR_BLACK);
		toolbar_black_color.setIsTouchEnabled(true);
		
		ClickableSprite pen = new ClickableSprite("Storypaint/pen.png");
		pen.setPosition(604, 45);
		addChild(pen, 0);
		// The starting images mark the medium brush as chosen, since only brush2 uses its _bk_
		// image, which matches the width of 8 set at the end of this method; onClick keeps the
		// same pattern for whichever size is picked.
		brush1 = new ClickableSprite("Storypaint/sp_draw_brush_1.png");
		brush1.setPosition(655, 45);
		addChild(brush1, 0, STUDY_TOOLBAR_SMALL);
		brush1.setIsTouchEnabled(true);
		brush2 = new ClickableSprite("Storypaint/sp_draw_brush_bk_2.png");
		brush2.setPosition(708, 45);
		addChild(brush2, 0, STUDY_TOOLBAR_MEDIUM);
		brush2.setIsTouchEnabled(true);
		brush3 = new ClickableSprite("Storypaint/sp_draw_brush_3.png");
		brush3.setPosition(767, 45);
		addChild(brush3, 0, STUDY_TOOLBAR_LARGE);
		brush3.setIsTouchEnabled(true);

		ClickableSprite erase = new ClickableSprite("Storypaint/draw_erase.png");
		erase.setPosition(855, 45);
		addChild(erase, 0, STUDY_TOOLBAR_ERASE);
		erase.setIsTouchEnabled(true);

		ClickableSprite toolbar_clear = new ClickableSprite("Storypaint/draw_clear_all.png");
		toolbar_clear.setPosition(969, 45);
		addChild(toolbar_clear, 0, STUDY_TOOLBAR_CLEAR);
		toolbar_clear.setIsTouchEnabled(true);

		ClickableSprite bar = new ClickableSprite("toolbar/toolbar_bar.png");
		bar.setPosition(802, 50);
		addChild(bar, 0);

		bar = new ClickableSprite("toolbar/toolbar_bar.png");
		bar.setPosition(910, 50);
		addChild(bar, 0);

		// Default width matches the medium brush; this line throws if the constructor was given a
		// null paint sprite.
		mTouchPaintSprite.setLineWidth(8);
	}

	@Override
	public void onClick(CCSprite sprite, int tag) {
		if (mHandler != null)
			mHandler.onBackButtonVisible();
		// Guards only the switch; the handler callback above has already run by this point.
		if (mTouchPaintSprite == null)
			return;
		switch (tag) {
		case STUDY_TOOLBAR_RED:
			mTouchPaintSprite.setColor(200f, 0f, 0f, 255f);
			break;
		case STUDY_TOOLBAR_ORANGE:
			mTouchPaintSprite.setColor(247f, 147f, 30f, 255f);
			break;
		case STUDY_TOOLBAR_GREEN:
			mTouchPaintSprite.setColor(167f, 207f, 3f, 255f);
			break;
		case STUDY_TOOLBAR_BLUE:
			mTouchPaintSprite.setColor(1f, 149f, 255f, 255f);
			break;
		case STUDY_TOOLBAR_PURPLE:
			mTouchPaintSprite.setColor(80f, 0f, 151f, 255f);
			break;
		case STUDY_TOOLBAR_DEEPBLUE:
			mTouchPaintSprite.setColor(17f, 16f, 214f, 255f);
			break;
		case STUDY_TOOLBAR_PINK:
			mTouchPaintSprite.setColor(255f, 52f, 150f, 255f);
			break;
		case STUDY_TOOLBAR_YELLOW:
			mTouchPaintSprite.setColor(246f, 231f, 31f, 255f);
			break;
		case STUDY_TOOLBAR_BROWN:
			mTouchPaintSprite.setColor(100f, 50f, 0f, 255f);
			break;
		case STUDY_TOOLBAR_DARKGREEN:
			mTouchPaintSprite.setColor(0f, 150f, 0f, 255f);
			break;
		case STUDY_TOOLBAR_GRAY:
			mTouchPaintSprite.setColor(171f, 171f, 171f, 255f);
			break;
		case STUDY_TOOLBAR_BLACK:
			mTouchPaintSprite.setColor(0f, 0f, 0f, 255f);
			break;
		// Erasing switches the stroke to opaque white rather than removing pixels, and leaves the
		// line width as it was.
		case STUDY_TOOLBAR_ERASE:
			mTouchPaintSprite.setColor(255f, 255f, 255f, 255f);
			break;
		// Widths step 4, 8, 12 for small, medium and large. Each size click builds three new
		// textures from loaded bitmaps: the chosen brush gets its _bk_ image and the other two
		// their plain ones, so small gives brush1 _bk_1, brush2 _2 and brush3 _3.
		case STUDY_TOOLBAR_SMALL:
			mTouchPaintSprite.setLineWidth(4);
			CCTexture2D texture = new CCTexture2D();
			texture.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_bk_1.png"));
			brush1.setTexture(texture);
			CCTexture2D texture1 = new CCTexture2D();
			texture1.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_2.png"));
			brush2.setTexture(texture1);
			CCTexture2D texture2 = new CCTexture2D();
			texture2.initWithImage(ImageLoader.loadBitmap(Storypaint_sp_draw_brush_3_png));
			brush3.setTexture(texture2);
			break;
		case STUDY_TOOLBAR_MEDIUM:
			mTouchPaintSprite.setLineWidth(8);
			CCTexture2D texture3 = new CCTexture2D();
			texture3.initWithImage(ImageLoader.loadBitmap(Storypaint_sp_draw_brush_1_png));
			brush1.setTexture(texture3);
			CCTexture2D texture4 = new CCTexture2D();
			texture4.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_bk_2.png"));
			brush2.setTexture(texture4);
			CCTexture2D texture5 = new CCTexture2D();
			texture5.initWithImage(ImageLoader.loadBitmap(Storypaint_sp_draw_brush_3_png));
			brush3.setTexture(texture5);
			break;
		case STUDY_TOOLBAR_LARGE:
			mTouchPaintSprite.setLineWidth(12);
			CCTexture2D texture6 = new CCTexture2D();
			texture6.initWithImage(ImageLoader.loadBitmap(Storypaint_sp_draw_brush_1_png));
			brush1.setTexture(texture6);
			CCTexture2D texture7 = new CCTexture2D();
			texture7.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_2.png"));
			brush2.setTexture(texture7);
			CCTexture2D texture8 = new CCTexture2D();
			texture8.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_bk_3.png"));
			brush3.setTexture(texture8);
			break;
		// Clearing leaves the current color and line width unchanged.
		case STUDY_TOOLBAR_CLEAR:
			mTouchPaintSprite.clear();
			break;
		}
	}

	/**
	 * May be called any time after construction; until then toggles and clicks notify no one.
	 */
	public void setHandler(ASToolbarHandler h) {
		mHandler = h;
	}
}
