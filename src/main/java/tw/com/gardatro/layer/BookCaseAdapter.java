/*
 * Builds the cocos2d nodes for a paged book-case grid and tracks the cover downloads those nodes
 * start. Subclasses supply the item count and the node for each index. The base class fixes a page
 * of 2 rows by 4 columns in 250 by 275 cells and derives the page count from these. The map-based
 * builder reads one book's fields and picks a cover from the book directory or a placeholder. It
 * then adds tag, selection, and download-progress or pending markers. When a cover is missing or
 * empty and the network is up, it queues a download whose URL stays in downloadQueue until
 * DownloadBookCoverStep finishes and asks the book case to reload.
 */
package tw.com.gardatro.layer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;

import util.CoverTransform;
import b8.ImageLoader;
import b8.Logger;
import b8.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import n7.DownloadProgress;
import n7.FlowRequest;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

import q7.DownloadManager;

import guest.GuestIdList;

import model.BookInfo;

import tw.com.gardatro.App;
import tw.com.gardatro.flow.step.DownloadStep;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.TextLabelFactory;

import j7.AppSession;

import event.EventType;

public abstract class BookCaseAdapter {
    public static final int DELSELECTED = 0;

    /**
     * Thumbnail URLs whose cover download has been enqueued and not yet finished. Every enqueue
     * site checks this list first, so a URL is queued at most once at a time.
     * DownloadBookCoverStep.afterExecute removes the URL again. The list is synchronized because
     * both node building and the download completion touch it.
     */
    protected List<String> downloadQueue = Collections.synchronizedList(new ArrayList());

    /**
     * Sized once in the constructor from getCountOfRows() * getCountOfColumns(), which is 8 slots
     * by default. A subclass that overrides those counts changes the capacity.
     */
    public BookInfo[] booksCache;

    protected BookCaseAdapter() {
        this.booksCache = new BookInfo[getCountOfRows() * getCountOfColumns()];
    }

    public int getCountOfColumns() {
        return 4;
    }

    public int getCountOfRows() {
        return 2;
    }

    public int getHeightForRow() {
        return 275;
    }

    public abstract CCNode getNodeForIndex(int index);

    /**
     * Returns the number of pages, rounding up. For example, with 8 items per page, 17 items give
     * 17 / 8 = 2 plus 1 for the remainder, so 3 pages. 16 items give exactly 2 pages and 0 items
     * give 0 pages.
     */
    public int getPageSize() {
        int pageSize = getCountOfRows() * getCountOfColumns();
        int pageCount = getCountOfItems() / pageSize;
        if (getCountOfItems() % pageSize != 0) {
            pageCount++;
        }
        return pageCount;
    }

    public int getWidthForColumn() {
        return 250;
    }

    @Deprecated
    protected CCNode getDefaultNodeForIndex(int index, int borderTag, int barTag, List<BookInfo> list) {
        String uid;
        CCNode node = null;
        Logger.debug("-------------------------  拿node" + list.size() + "------------" + index);
        Bitmap coverBitmap = ImageLoader.loadBitmap(list.get(index).getCoverPath());

        BookInfo book = list.get(index);
        uid = book.getId();
        node = CCNode.node();
        node.setUserData(uid);

        ClickableSprite sprite = null;
        if (coverBitmap != null) {
            sprite = ClickableSprite.spriteWithBitmapKey(coverBitmap, uid);
        } else {
            sprite = new ClickableSprite("total/book_cover_not_found.png");
        }
        String tags = book.getTags();
        if (tags != null && tags.length() != 0) {
            // Only the first comma-separated tag counts: "Hot,New" gives the Hot badge. An
            // unrecognised first tag adds no badge. The multimedia and music categories use the CD
            // artwork.
            String bookTag = tags.split(",")[0];
            String category = book.getCategory();
            boolean cdFlag = "multimedia".equals(category) || "music".equals(category);
            ClickableSprite colorImage = null;
            if ("Free".equals(bookTag)) {
                if (cdFlag) {
                    colorImage = new ClickableSprite("total/bookcase_tag/CD_Free.png");

                } else {
                    colorImage = new ClickableSprite("total/bookcase_tag/book_Free.png");

                }
            } else if ("Hot".equals(bookTag)) {
                if (cdFlag) {
                    colorImage = new ClickableSprite("total/bookcase_tag/CD_Hot.png");

                } else {
                    colorImage = new ClickableSprite("total/bookcase_tag/book_Hot.png");

                }
            } else if ("New".equals(bookTag)) {
                if (cdFlag) {
                    colorImage = new ClickableSprite("total/bookcase_tag/CD_New.png");

                } else {
                    colorImage = new ClickableSprite("total/bookcase_tag/book_New.png");

                }
            }

            if (colorImage != null) {
                colorImage.setPosition(CGPoint.ccp(20.0f, 142.0f));
                sprite.addChild(colorImage);
            }

        }
        sprite.setPosition(131.0f, 583.0f);

        // The tag is 1000 plus the index, so the cover at index 5 gets tag 1005, which keeps cover
        // tags distinct per grid position.
        sprite.setTag(1000 + index);
        node.addChild(sprite);

        sprite.setIsTouchEnabled(true);
        // A fully opaque cover marks a downloaded book. Otherwise the opacity is 153 of 255, about
        // 60%.
        if (ImageLoader.isDownloaded(uid)) {
            sprite.setOpacity(255);
        } else {
            sprite.setOpacity(153);
        }

        CCSprite image_downloadded = new CCSprite("total/downloaded.png");
        image_downloadded.setTag(0);

        // The downloaded marker, tag 0, is visible only while the ISDELPRESS session flag is set
        // and this id is in selectedBooks.
        if ((AppSession.getInstance().getBoolean("ISDELPRESS")) && (AppSession.getInstance().selectedBooks.contains(uid))) {
            image_downloadded.setVisible(true);
        } else {
            image_downloadded.setVisible(false);
        }

        image_downloadded.setPosition(80.0f, 80.0f);
        sprite.addChild(image_downloadded);

        // With active progress, a border is added with a bar child that jumps to the current value
        // through a zero-duration action. Otherwise a pending request gets a text label, and with
        // neither no download indicator is added.
        DownloadProgress downloadProgress = DownloadManager.getProgress(uid);
        if (downloadProgress != null) {

            CCSprite sp = CCSprite.sprite("progressbarborder.png");
            sp.setTag(borderTag);
            sp.setPosition(131.0f, 580.0f);
            node.addChild(sp, 1);

            CCProgressTimer progress = CCProgressTimer.progress("progressbar.png");
            progress.setType(2);
            progress.setTag(barTag);
            progress.setAnchorPoint(0, 0);
            sp.addChild(progress);
            progress.runAction(CCProgressTo.action(0.0f, downloadProgress.getProgress()));
        } else {
            if (DownloadManager.getPending(uid) != null) {

                CCLabel l = CCLabel.makeLabel("準備下載中", CGSize.make(128, 29), CCLabel.TextAlignment.CENTER,
                        "Normal", 16);
                l.setColor(ccColor3B.ccBLACK);
                l.setPosition(131.0f, 580.0f);
                node.addChild(l, 10);
            }
        }

        CGSize ccSize = CGSize.make(170, 55);

        String title = book.getName();
        CCSprite book_Label = TextLabelFactory.makeLabel(2, title,
                ccSize, CCLabel.TextAlignment.CENTER, 25.0f);

        book_Label.setColor(ccColor3B.ccc3(109, 79, 58));

        book_Label.setPosition(131.0f, 450.0f);
        node.addChild(book_Label);

        return node;
    }

    /**
     * Returns an empty node for a null list or an out-of-range index instead of throwing. The
     * entries version and buyout must be present Integers, because they are unboxed to int. The
     * string fields are cast from the map as they are.
     */
    protected CCNode getDefaultNodeForIndex(int index,
                                            List<Map<String, ?>> list, ClickableSprite.ClickListener clickListener) {

        Logger.debug("getDefaultNodeForIndex index:" + index);
        String uid;
        CCNode node = CCNode.node();
        if (list == null) {
            return node;
        }

        if (index < 0 || index >= list.size()) {
            return node;
        }

        Map<String, ?> bookMap = list.get(index);
        uid = (String) bookMap.get("id");
        String title = (String) bookMap.get("name");
        String category = (String) bookMap.get("category_id");
        String tag = (String) bookMap.get("tag");
        String thumbUrl = (String) bookMap.get("thumb_url");
        int version = (Integer) bookMap.get("version");
        int buyout = (Integer) bookMap.get("buyout");
        Logger.debug("uid:" + uid + ", bookName:" + title + ", category:" + category + ", tag:" + tag + ", version:" + version);
        node.setUserData(uid);
        // The expected cover file is <book dir>/<id>/preview, and the same path is the destination
        // of any cover download started below.
        File coverPath = new File(ImageLoader.getBookDir(), uid + "/preview");
        Logger.debug("file:" + coverPath.getName());
        Logger.debug("file:" + coverPath.length());
        ClickableSprite sprite = null;

        try {
            // An existing cover file is used only when its URL is not already downloading. A
            // zero-length file gets the placeholder scaled to fit 160 by 160, plus a download. For
            // example, a 320 by 200 image gives min(0.5, 0.8) = 0.5.
            if (coverPath.exists() && !downloadQueue.contains(thumbUrl)) {
                if (coverPath.length() == 0) {
                    sprite = ClickableSprite.sprite("total/book_cover_not_found.png");
                    CGSize size = sprite.getContentSize();
                    float factor = Math.min(160.0f / size.width, 160.0f / size.height);
                    sprite.setScale(factor);
                    if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity()) && !downloadQueue.contains(thumbUrl)){ // 沒檔案且有網路
                        downloadQueue.add(thumbUrl);
                        DownloadStep step = new DownloadBookCoverStep(thumbUrl, coverPath.getAbsolutePath());
                        DownloadManager.enqueue(new FlowRequest(step));
                    }
                }else{
                    sprite = ClickableSprite.sprite(coverPath.getParent(), coverPath.getName());
                }
            }

        } catch (Exception e) {
            // Any failure while loading the cover leaves sprite null, so the fallback below still
            // produces a cell.
            e.printStackTrace();
            Logger.info("Should not has an error occurred!!");
        }

        // Reached when the file is missing, its download is still in progress, or loading failed.
        // The scaled placeholder is shown, and a download is enqueued only if this URL is not
        // already queued.
        if (sprite == null) {
            sprite = ClickableSprite.sprite("total/book_cover_not_found.png");
            CGSize size = sprite.getContentSize();
            float factor = Math.min(160.0f / size.width, 160.0f / size.height);
            sprite.setScale(factor);
            if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity()) && !downloadQueue.contains(thumbUrl)){ // 沒檔案且有網路
                downloadQueue.add(thumbUrl);
                DownloadStep step = new DownloadBookCoverStep(thumbUrl, coverPath.getAbsolutePath());
                DownloadManager.enqueue(new FlowRequest(step));
            }
        }

        ClickableSprite colorImage = null;
        // A buyout value of 1 always gets the "my" badge and ignores the tag. Otherwise the first
        // tag and category choose the badge, as in the list-based builder.
        if (buyout == 1) { // 已購買
            colorImage = new ClickableSprite("total/bookcase_tag/book_my.png");
        } else {
            if (tag != null && tag.length() != 0) {
                tag = tag.split(",")[0];
                boolean cdFlag = "multimedia".equals(category) || "music".equals(category);
                if ("Free".equals(tag)) {
                    if (cdFlag) {
                        colorImage = new ClickableSprite("total/bookcase_tag/CD_Free.png");
                    } else {
                        colorImage = new ClickableSprite("total/bookcase_tag/book_Free.png");
                    }
                } else if ("Hot".equals(tag)) {
                    if (cdFlag) {
                        colorImage = new ClickableSprite("total/bookcase_tag/CD_Hot.png");
                    } else {
                        colorImage = new ClickableSprite("total/bookcase_tag/book_Hot.png");
                    }
                } else if ("New".equals(tag)) {
                    if (cdFlag) {
                        colorImage = new ClickableSprite("total/bookcase_tag/CD_New.png");
                    } else {
                        colorImage = new ClickableSprite("total/bookcase_tag/book_New.png");
                    }
                }
            }
        }

        if (colorImage != null) {
            // This badge is attached to the node at z-order 1, not to the cover sprite.
            colorImage.setPosition(70.0f, 645.0f);
            node.addChild(colorImage, 1);
        }
        sprite.setPosition(131.0f, 583.0f);


        // The id, category and version travel with the sprite in its addition map, so the click
        // listener can read which book was touched.
        sprite.getAddition().put("category_id", category);
        sprite.getAddition().put("id", uid);
        sprite.getAddition().put("version", version);

        sprite.setTag(1000 + index);
        sprite.setIsTouchEnabled(true);
        List<String> guestIds = GuestIdList.getIds();
        // In app mode 1 the guest list decides the mode. With a guest list, ids not in it stay at
        // 0, while listed ids get 1 if downloaded and 2 otherwise. With no list, every book gets 1
        // or 2 by download state alone.
        if (1 == AppSession.getInstance().loginData.appMode) {
            int mode = 0; // 0 不在遊客清單中 1 已下載 2 未下載
            if (guestIds != null) {
                for (String guestId : guestIds) {
                    if (uid.equals(guestId)) {
                        mode = 2;
                        if (ImageLoader.isDownloaded(uid)) {
                            mode = 1;
                        }
                        break;
                    }
                }
            } else if (ImageLoader.isDownloaded(uid)) {
                mode = 1;
            } else {
                mode = 2;
            }

            switch (mode) {
                case 1:
                    sprite.setOpacity(255);
                    break;
                case 2:
                    // Undownloaded guest books use opacity 100, dimmer than the 153 used outside
                    // app mode 1.
                    sprite.setOpacity(100);
                    break;
                case 0:
                    // Mode 0 decodes the preview from the external files directory. If decoding
                    // fails, a new placeholder sprite is built and given the same position,
                    // addition data, tag and touch settings as the first one. If it succeeds, the
                    // bitmap is passed through CoverTransform.
                    String openPath = App.getContext().getExternalFilesDir("").getPath()+File.separator + uid
                            + "/preview";
                    Bitmap cover = BitmapFactory.decodeFile(openPath);
                    if(cover == null){
                        sprite = ClickableSprite.sprite("total/book_cover_not_found.png");
                        CGSize size = sprite.getContentSize();
                        float factor = Math.min(160.0f / size.width, 160.0f / size.height);
                        sprite.setScale(factor);

                        sprite.setPosition(131.0f, 583.0f);
                        sprite.getAddition().put("category_id", category);
                        sprite.getAddition().put("id", uid);
                        sprite.getAddition().put("version", version);
                        sprite.setTag(1000 + index);
                        sprite.setIsTouchEnabled(true);
                        if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity()) && !downloadQueue.contains(thumbUrl)){ // 沒檔案且有網路
                            downloadQueue.add(thumbUrl);
                            DownloadStep step = new DownloadBookCoverStep(thumbUrl, coverPath.getAbsolutePath());
                            DownloadManager.enqueue(new FlowRequest(step));
                        }
                    }else{
                        try {
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(App.getContext())
                                .asBitmap()
                                .load(cover)
                                .transform(new CoverTransform());
                            FutureTarget<Bitmap> futureTarget = requestBuilder
                                .submit();
                            // futureTarget.get() blocks the calling thread until Glide has
                            // finished the transform. The result is added to the shared texture
                            // cache under the bitmap's toString() key.
                            Bitmap bitmap = futureTarget.get();
                            sprite.setTexture(CCTextureCache
                                .sharedTextureCache().addImage(bitmap, bitmap.toString()));
                        } catch (ExecutionException | InterruptedException excecutionException) {
                            excecutionException.printStackTrace();
                            if (excecutionException instanceof InterruptedException) {
                                // Restores the interrupt flag that get() cleared, so callers up
                                // the stack can still see the interruption.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    break;
            }
        } else if (ImageLoader.isDownloaded(uid)) {
            sprite.setOpacity(255);
        } else {
            sprite.setOpacity(153);
        }
        // The listener is set after mode 0 may have replaced the sprite, so whichever sprite is
        // finally added receives it.
        sprite.setClickListener(clickListener);
        node.addChild(sprite);

        CCSprite downloadedSprite = new CCSprite("total/downloaded.png");
        downloadedSprite.setTag(0);

        if ((AppSession.getInstance().getBoolean("ISDELPRESS")) && (AppSession.getInstance().selectedBooks.contains(uid))) {
            downloadedSprite.setVisible(true);
        } else {
            downloadedSprite.setVisible(false);
        }

        downloadedSprite.setPosition(80.0f, 80.0f);
        sprite.addChild(downloadedSprite);

        // The border always uses tag 2 and the bar tag 3 here.
        DownloadProgress downloadProgress = DownloadManager.getProgress(uid);
        if (downloadProgress != null) {

            CCSprite sp = CCSprite.sprite("progressbarborder.png");
            sp.setTag(2);
            sp.setPosition(131.0f, 580.0f);
            node.addChild(sp, 1);

            CCProgressTimer progress = CCProgressTimer.progress("progressbar.png");
            progress.setType(2);
            progress.setTag(3);
            progress.setAnchorPoint(0, 0);
            sp.addChild(progress);
            progress.runAction(CCProgressTo.action(0.0f, downloadProgress.getProgress()));
        } else {
            if (DownloadManager.getPending(uid) != null) {
                CCLabel l = CCLabel.makeLabel("準備下載中", CGSize.make(128, 29), CCLabel.TextAlignment.CENTER,
                        "Normal", 16);
                l.setColor(ccColor3B.ccBLACK);
                l.setPosition(131.0f, 580.0f);
                node.addChild(l, 10);
            }
        }

        CGSize labelSize = CGSize.make(170, 55);

        CCSprite titleLabel = TextLabelFactory.makeLabel(2, title, labelSize,
                CCLabel.TextAlignment.CENTER, 25);

        titleLabel.setColor(ccColor3B.ccc3(109, 79, 58));
        titleLabel.setPosition(131.0f, 450.0f);
        node.addChild(titleLabel);
        Logger.info("node:" + node.getBoundingBox());
        return node;
    }

    /**
     * Called on a page turn to drop cover textures that no node still uses, since every built cell
     * may add bitmaps to the shared cache.
     */
    void onPageChange(int page) {
        Logger.debug("onPageChanged:" + page);
        CCTextureCache.sharedTextureCache().removeUnusedTextures();
    }

    public abstract int getCountOfItems();

    /**
     * A non-static inner class, so each step is tied to the adapter instance whose downloadQueue
     * it clears.
     */
    public class DownloadBookCoverStep extends DownloadStep {
        public DownloadBookCoverStep(String url, String destFolder) {
            super(url, destFolder);
        }

        @Override
        public void afterExecute(File target) throws Exception {
            super.afterExecute(target);

            // Removing the URL lets a later node build enqueue this cover again if the file turns
            // out empty or missing.
            BookCaseAdapter.this.downloadQueue.remove(this.url);

            // 封面下載完成後刷新書櫃
            RunningObjectUIListener uiListener = AppSession.getInstance().getUIListener();
            // The reload event is sent only when a UI listener is registered in the session. The
            // rebuilt grid then finds the downloaded cover file.
            if (uiListener != null){
                uiListener.handleEvent(EventType.BOOKCASE_RELOAD);
            }
        }
    }

}
