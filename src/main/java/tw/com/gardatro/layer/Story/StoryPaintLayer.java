/*
 * Draws over the current book page: a paint canvas loaded from the page's save file sits under the
 * page image, which is shown as a scaled cover sprite, with sixteen color swatches, three brush
 * widths, an eraser, save, clear, share and back controls placed around it. onClick branches on
 * item_id values that match the tags set on those controls in the constructor. Saving writes the
 * canvas to the book's paintsaves folder and then composes a PNG in DCIM from the paint bitmap and
 * the page image. AppSession supplies the current page, the previous scene, toasts and dialogs,
 * and sharing.
 */
package tw.com.gardatro.layer.Story;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import b8.ImageLoader;
import b8.NetworkUtil;

import j7.AppSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

import tw.com.gardatro.layer.ASPaintCanvas;
import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Page;

public class StoryPaintLayer extends ASRunScenesListener implements OnSpriteClickListener {
    /**
     * Kept apart from the other tags in use (1–16, 101–103, 200–203 and the cover's 300), so
     * onClick can tell the share button from every other control.
     */
    public static final int STORY_TOOLBAR_SHARE = 1005107;
    ASPaintCanvas mPaintCanvas;
    ClickableSprite background01, brush1, brush2, brush3, eraser;
    CCTexture2D mCoverTexture = null;
    /**
     * Set by rebuildCover to the page image path. While it is empty, loadBGBitmap returns null and
     * the DCIM snapshot is skipped.
     */
    String mBGBitmapFPath = "";

    /**
     * Wraps a new touch-enabled layer, tagged 9527, as the only child of a fresh scene.
     */
    public static CCScene scene() {
        CCScene scene = CCScene.node();

        StoryPaintLayer podcast_layer = new StoryPaintLayer();
        podcast_layer.setIsTouchEnabled(true);
        podcast_layer.setTag(9527);
        scene.addChild(podcast_layer, 0);

        return scene;
    }

    /**
     * Builds in order: the canvas is created and filled from the saved file first, then the board,
     * controls and cover are added as its children. rebuildCover runs last, once mPaintCanvas
     * exists.
     */
    public StoryPaintLayer() {
        this.trackerViewName = "繪圖";

        // Added at z 102 on this layer, above background01 at z -1, which carries the canvas.
        CCSprite sideBackgroundSprite = new ClickableSprite("total/sidebg.png");
        sideBackgroundSprite.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
        addChild(sideBackgroundSprite, 102);

        background01 = new ClickableSprite("sp_blank1024.png");
        background01.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
        addChild(background01, -1);

        Page coverPage = AppSession.getInstance().getBook().getCurrentPage();

        File dir = new File(coverPage.getBook().getDirectory(), "paintsaves");
        File readFile = new File(dir, coverPage.getPaintFileName());

        // The 1024x768 canvas gives the coordinate space for every control below. For example, the
        // board at (512, 384) is its centre. Any earlier drawing for this page is loaded from
        // paintsaves before the width is set.
        mPaintCanvas = new ASPaintCanvas(CGRect.make(0, 0, 1024, 768), false);
        background01.addChild(mPaintCanvas, 0);
        mPaintCanvas.loadFromPath(readFile.getAbsolutePath());
        mPaintCanvas.setStrokeWidth(8.0f);

        CCSprite blankboard = new ClickableSprite("Storypaint/sp_drawboard_blank.png");
        blankboard.setPosition(CGPoint.ccp(512, 384));
        mPaintCanvas.addChild(blankboard, 0);

        ClickableSprite back = new ClickableSprite("total/back.png");
        back.setPosition(CGPoint.ccp(50, 725));
        back.setIsTouchEnabled(true);
        back.setTag(200);
        mPaintCanvas.addChild(back, 10);

        // Swatches 1–8 form the left column at x 52, stepping down 72 from y 636. Swatch 8 lands
        // at 636 - 7*72 = 132. The tag equals the image number, which is the color index in
        // onClick.
        for (int i = 1; i <= 8; i++) {
            ClickableSprite litter = new ClickableSprite("Storypaint/draw_color_" + i + ".png");
            litter.setPosition(CGPoint.ccp(52, 636 - (i - 1) * 72));
            litter.setIsTouchEnabled(true);
            litter.setTag(i);
            mPaintCanvas.addChild(litter, 10);
        }

        // Swatches 9–16 mirror the left column at x 975, with (i - 9) restarting the vertical
        // offset at 636.
        for (int i = 9; i <= 16; i++) {
            ClickableSprite litter = new ClickableSprite("Storypaint/draw_color_" + i + ".png");
            litter.setPosition(CGPoint.ccp(975, 636 - (i - 9) * 72));
            litter.setIsTouchEnabled(true);
            litter.setTag(i);
            mPaintCanvas.addChild(litter, 10);
        }

        // A "_bk" image marks the selected brush. brush2 starts selected, which matches the width
        // of 8 set on the canvas above and the width the 102 branch sets.
        this.brush1 = new ClickableSprite("Storypaint/sp_draw_brush_1.png");
        this.brush1.setPosition(350, 55);
        this.brush1.setIsTouchEnabled(true);
        this.brush1.setTag(101);
        mPaintCanvas.addChild(this.brush1, 10);
        this.brush2 = new ClickableSprite("Storypaint/sp_draw_brush_bk_2.png");
        this.brush2.setPosition(400, 55);
        this.brush2.setIsTouchEnabled(true);
        this.brush2.setTag(102);
        mPaintCanvas.addChild(this.brush2, 10);
        this.brush3 = new ClickableSprite("Storypaint/sp_draw_brush_3.png");
        this.brush3.setPosition(450, 55);
        this.brush3.setIsTouchEnabled(true);
        this.brush3.setTag(103);
        mPaintCanvas.addChild(this.brush3, 10);
        this.eraser = new ClickableSprite("Storypaint/draw_erase.png");
        this.eraser.setPosition(540, 50);
        this.eraser.setIsTouchEnabled(true);
        this.eraser.setTag(201);
        mPaintCanvas.addChild(this.eraser, 10);


        ClickableSprite save = new ClickableSprite("Storypaint/draw_save.png");
        save.setPosition(640, 50);
        save.setIsTouchEnabled(true);
        save.setTag(202);
        mPaintCanvas.addChild(save, 10);

        ClickableSprite clear = new ClickableSprite("Storypaint/draw_clear_all.png");
        clear.setPosition(740, 50);
        clear.setIsTouchEnabled(true);
        clear.setTag(203);
        mPaintCanvas.addChild(clear, 10);

        ClickableSprite share = new ClickableSprite("toolbar/icon_share.png");
        share.setPosition(840, 50);
        share.setIsTouchEnabled(true);
        share.setTag(STORY_TOOLBAR_SHARE);
        mPaintCanvas.addChild(share, 10);

        rebuildCover();
    }

    @Override
    public void onClick(CCSprite obtn, int item_id) {
        // Tag 0 is never assigned in the constructor, so this branch does nothing.
        if (item_id == 0) {
        } else if (item_id == 1) {
            // Each swatch sets an opaque RGB color and restores the normal eraser icon, so the
            // eraser no longer looks selected.
            mPaintCanvas.setColor(200, 0, 0, 255);
            setEraserImage(false);
        } else if (item_id == 2) {
            mPaintCanvas.setColor(200, 0, 100, 255);
            setEraserImage(false);
        } else if (item_id == 3) {
            mPaintCanvas.setColor(255, 50, 150, 255);
            setEraserImage(false);
        } else if (item_id == 4) {
            mPaintCanvas.setColor(255, 50, 0, 255);
            setEraserImage(false);
        } else if (item_id == 5) {
            mPaintCanvas.setColor(255, 160, 150, 255);
            setEraserImage(false);
        } else if (item_id == 6) {
            mPaintCanvas.setColor(246, 146, 29, 255);
            setEraserImage(false);
        } else if (item_id == 7) {
            mPaintCanvas.setColor(249, 236, 48, 255);
            setEraserImage(false);
        } else if (item_id == 8) {
            mPaintCanvas.setColor(150, 200, 0, 255);
            setEraserImage(false);
        } else if (item_id == 9) {
            mPaintCanvas.setColor(0, 150, 0, 255);
            setEraserImage(false);
        } else if (item_id == 10) {
            mPaintCanvas.setColor(0, 80, 0, 255);
            setEraserImage(false);
        } else if (item_id == 11) {
            mPaintCanvas.setColor(0, 150, 255, 255);
            setEraserImage(false);
        } else if (item_id == 12) {
            mPaintCanvas.setColor(0, 0, 150, 255);
            setEraserImage(false);
        } else if (item_id == 13) {
            mPaintCanvas.setColor(80, 0, 150, 255);
            setEraserImage(false);
        } else if (item_id == 14) {
            mPaintCanvas.setColor(150, 100, 50, 255);
            setEraserImage(false);
        } else if (item_id == 15) {
            mPaintCanvas.setColor(100, 50, 0, 255);
            setEraserImage(false);
        } else if (item_id == 16) {
            mPaintCanvas.setColor(64, 63, 65, 255);
            setEraserImage(false);
        } else if (item_id == 101) {
            // The brush branches set widths 4, 8 and 12 and swap textures so that only the chosen
            // brush shows its "_bk" image. They leave the color and eraser icon alone, so picking
            // a brush after the eraser still paints white.
            mPaintCanvas.setStrokeWidth(4);
            CCTexture2D texture = new CCTexture2D();
            texture.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_bk_1.png"));
            this.brush1.setTexture(texture);
            CCTexture2D texture2 = new CCTexture2D();
            texture2.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_2.png"));
            this.brush2.setTexture(texture2);
            CCTexture2D texture3 = new CCTexture2D();
            texture3.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_3.png"));
            this.brush3.setTexture(texture3);
        } else if (item_id == 102) {
            mPaintCanvas.setStrokeWidth(8);
            CCTexture2D texture = new CCTexture2D();
            texture.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_1.png"));
            this.brush1.setTexture(texture);
            CCTexture2D texture2 = new CCTexture2D();
            texture2.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_bk_2.png"));
            this.brush2.setTexture(texture2);
            CCTexture2D texture3 = new CCTexture2D();
            texture3.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_3.png"));
            this.brush3.setTexture(texture3);
        } else if (item_id == 103) {
            mPaintCanvas.setStrokeWidth(12);
            CCTexture2D texture = new CCTexture2D();
            texture.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_1.png"));
            this.brush1.setTexture(texture);
            CCTexture2D texture2 = new CCTexture2D();
            texture2.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_2.png"));
            this.brush2.setTexture(texture2);
            CCTexture2D texture3 = new CCTexture2D();
            texture3.initWithImage(ImageLoader.loadBitmap("Storypaint/sp_draw_brush_bk_3.png"));
            this.brush3.setTexture(texture3);
        } else if (item_id == 200) {//back
            // Slides back over 0.5 seconds to the scene AppSession holds as the previous one.
            CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()));
        } else if (item_id == 201) {
            // The eraser paints opaque white rather than removing pixels, so erased areas are
            // white in the saved bitmap.
            mPaintCanvas.setColor(255, 255, 255, 255);
            setEraserImage(true);
        } else if (item_id == 202) {
            // The save path is rebuilt exactly as the constructor built the load path, so the next
            // visit reloads this drawing. mkdir creates only the last folder level, so the book
            // directory must already exist.
            Page coverPage = AppSession.getInstance().getBook().getCurrentPage();

            File dir = new File(coverPage.getBook().getDirectory(), "paintsaves");
            dir.mkdir();
            File saveFile = new File(dir, coverPage.getPaintFileName());
            mPaintCanvas.saveToPath(saveFile.getAbsolutePath());
            createSnapShotImageFileInDCIM();
        } else if (item_id == 203) {
            // Clears the canvas but not the file in paintsaves. The old drawing returns on the
            // next load unless the user saves again.
            mPaintCanvas.clear();
            AppSession.getInstance().getLogin().showToast("清除完成");

        } else if (item_id == STORY_TOOLBAR_SHARE) {
            // Share needs a network connection. The isSharing check stops a second share from
            // starting while one is still running.
            if (!NetworkUtil.isConnected(CCDirector.theApp)) {
                AppSession.getInstance().getLogin().showDialog("提醒", "目前網路無法正常連接或以離線模式執行，分享功能無法使用！！", null, null, null, null);
            } else {
                if (!AppSession.getInstance().isSharing) {
                    Bitmap share_bmp = mPaintCanvas.getScreenshot();
                    AppSession.getInstance().share(share_bmp);
                }
            }
        }
    }

    private void rebuildCover() {
        // Removes any earlier cover tagged 300 first, so repeated calls replace the cover instead
        // of stacking copies.
        CCSprite old = (CCSprite) mPaintCanvas.getChildByTag(300);
        if (old != null)
            old.removeFromParentAndCleanup(true);
        mBGBitmapFPath = AppSession.getInstance().getBook().getCurrentPage().getImagePath();
        // Loads the page image from an external file through the shared texture cache. The path is
        // also kept for loadBGBitmap.
        mCoverTexture = CCTextureCache.sharedTextureCache().addImageExternal(mBGBitmapFPath);
        CCSprite cover = new CCSprite(mCoverTexture);
        // At 0.75 scale and z 10, the page image sits above the drawing, centred near the middle
        // of the board.
        cover.setPosition(CGPoint.ccp(520, 430));
        cover.setScale(0.75f);
        cover.setTag(300);
        mPaintCanvas.addChild(cover, 10);
    }

    private void createSnapShotImageFileInDCIM() {
        // Creates the public DCIM folder if needed, so the output stream below can open a file in
        // it.
        File mvdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!mvdir.exists()) {
            mvdir.mkdirs();
        }
        // Names the file to the second, so two saves within the same second write to the same
        // file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file1 = new File(mvdir, timeStamp + ".png");
        // Both source bitmaps must exist. If either is null, no file is written and the code skips
        // to the recycling at the end.
        Bitmap bmp1 = loadBGBitmap();
        Bitmap bmp2 = mPaintCanvas.getPaintBitmap();
        Bitmap newmap = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(newmap);
        Paint paint = new Paint();
        Rect FirstSrc, SecondDet;
        if (bmp1 != null && bmp2 != null && newmap != null) {
            // Crops the paint bitmap to the 774x578 region from (132, 50) to (906, 628) and
            // stretches it to fill the 1024x768 output, on top of an opaque white fill.
            FirstSrc = new Rect(132, 50, 906, 628);
            SecondDet = new Rect(0, 0, 1024, 768);
            cvs.drawARGB(0xff, 255, 255, 255);
            cvs.drawBitmap(bmp2, FirstSrc, SecondDet, paint);

            paint.setColor(android.R.color.transparent);
            paint.setAlpha(0xff);
            cvs.drawARGB(0x00, 255, 255, 255);
            // The page image is drawn last at its natural size from the top-left corner, so its
            // opaque pixels cover the paint beneath.
            cvs.drawBitmap(bmp1, 0, 0, paint);

            FileOutputStream fOs = null;
            try {
                fOs = new FileOutputStream(file1);
                // PNG is lossless, so Android ignores the quality value of 90 here.
                newmap.compress(Bitmap.CompressFormat.PNG, 90, fOs);
                fOs.flush();
                fOs.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppSession.getInstance().getLogin().showToast("儲存失敗");
                if (fOs != null) {
                    try {
                        fOs.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // All three bitmaps are recycled whether or not the write succeeded, so none of them can
        // be used after this method returns.
        if (null != bmp1) {
            bmp1.recycle();
        }
        if (null != bmp2) {
            bmp2.recycle();
        }
        if (null != newmap) {
            newmap.recycle();
        }
    }

    /**
     * Decodes the page image from disk for the snapshot. It returns null when the path is empty,
     * when reading throws IOException, or when decodeStream cannot decode the file. The stream is
     * closed by try-with-resources.
     */
    private Bitmap loadBGBitmap() {
        if (mBGBitmapFPath.length() > 0) {
            try (InputStream is = new FileInputStream(mBGBitmapFPath)) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inTempStorage = new byte[16 * 1024];
                opt.inMutable = false;
                return BitmapFactory.decodeStream(is, null, opt);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    /**
     * true shows the selected eraser icon and false the normal one. Only the eraser branch passes
     * true, and every color branch passes false.
     */
    private void setEraserImage(boolean bk) {
        CCTexture2D texture = new CCTexture2D();
        if (bk) {
            texture.initWithImage(ImageLoader.loadBitmap("storyking/eraser_bk.png"));
        } else {
            texture.initWithImage(ImageLoader.loadBitmap("storyking/eraser.png"));
        }
        this.eraser.setTexture(texture);
    }
}
