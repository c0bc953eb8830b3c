/*
 * Shows the current account's bought-out books as a paged bookcase and sends a tapped book onward.
 * prepareData reads the local database into the inherited datas list, one map per book.
 * MyBookStoreAdapter turns each map into a bookcase cell with a cover, a tag, download state and a
 * title. Missing covers are fetched through DownloadManager and recorded by thumbnail URL in
 * downloadQueue, so each one is queued once. A tap stores the book id in AppSession and then opens
 * the category's preview scene if the content is downloaded, or the book brief layer if not; back
 * slides to the main scene.
 */
package tw.com.gardatro.layer;

import android.annotation.SuppressLint;
import android.database.Cursor;

import b8.ImageLoader;
import b8.Logger;
import b8.NetworkUtil;

import j7.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n7.DownloadProgress;
import n7.FlowRequest;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

import q7.DownloadManager;

import tw.com.gardatro.Login;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents.Category;
import tw.com.gardatro.layer.English.EnglishLevelLayer;
import tw.com.gardatro.layer.Magazine.MagazinePreviewLayer;
import tw.com.gardatro.layer.Story.StoryPreviewLayer;
import tw.com.gardatro.layer.Study.StudyLevelLayer;
import tw.com.gardatro.layer.poem.PoemPreviewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.TextLabelFactory;

public class SFMyBooksLayer extends ASBookChoiceLayer {

    public SFMyBooksLayer() {
        background.setTexture(CCTextureCache.sharedTextureCache().addImage("bookcity/hot_bg.png"));

        // The page is read before the adapter swap and set again after it, so the bookcase stays
        // on the page it was showing.
        int page = bookcase.getCurrentPage();
        bookcase.setBookStoreAdapter(new MyBookStoreAdapter());
        bookcase.setCurrentPage(page);

        CCLabel tip = CCLabel.makeLabel("已兌換書籍", CGSize.make(250, 25),
                CCLabel.TextAlignment.CENTER, "Normal", 25f);
        tip.setPosition(512, 740);
        tip.setColor(ccColor3B.ccWHITE);
        bookcase.addChild(tip, "tool");
    }

    public static CCScene scene() {
        CCScene scene = CCScene.node();
        SFMyBooksLayer layer = new SFMyBooksLayer();
        // This is the same tag value SplashLayer gives its layer.
        layer.setTag(9527);
        scene.addChild(layer);
        return scene;
    }

    @Override
    protected void back() {
        CCDirector.sharedDirector().replaceScene(
                CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
    }

    @Override
    protected void clickBook(ClickableSprite cs, String id) {
        // Set before branching, so the session holds the id whichever layer comes next.
        AppSession.getInstance().currentBookId = id;

        // A downloaded book also calls the activity's onBookSelected before the preview opens.
        if (ImageLoader.isDownloaded(id)) {
            ((Login) CCDirector.sharedDirector().getActivity()).onBookSelected();
            goBookPreviewLayer(cs);
        } else
            goBookcityBookbriefLayer();
    }

    @Override
    public void goBookPreviewLayer(ClickableSprite cs) {
        // With no sprite, or no category_id in its addition map, there is no target, so the tap is
        // ignored.
        if (cs == null)
            return;

        String cate = (String) cs.getAddition().get("category_id");
        if (cate == null)
            return;

        // Story and OPEN711 books share the story preview. Music and movie play through Login
        // instead of changing scene. Any other category does nothing.
        if (Category.STORY.value().equals(cate) ||
                Category.OPEN711.value().equals(cate))
            CCDirector.sharedDirector()
                    .replaceScene(CCSlideInRTransition.transition(0.5f, StoryPreviewLayer.scene()));
        else if (Category.ENGLISH.value().equals(cate))
            CCDirector.sharedDirector()
                    .replaceScene(CCSlideInRTransition.transition(0.5f, EnglishLevelLayer.scene()));
        else if(Category.STUDY.value().equals(cate))
            CCDirector.sharedDirector()
                    .replaceScene(CCSlideInRTransition.transition(0.5f, StudyLevelLayer.scene()));
        else if(Category.MAGAZINE.value().equals(cate))
            CCDirector.sharedDirector()
                    .replaceScene(CCSlideInRTransition.transition(0.5f, MagazinePreviewLayer.scene()));
        else if(Category.POEM.value().equals(cate))
            CCDirector.sharedDirector()
                    .replaceScene(CCSlideInRTransition.transition(0.5f, PoemPreviewLayer.scene()));
        else if (Category.MUSIC.value().equals(cate)) {
            AppSession.getInstance().getLogin().playMusic();
        } else if (Category.MOVIE.value().equals(cate)) {
            AppSession.getInstance().getLogin().playMovie();
        }
    }


    @Override
    @SuppressLint("Range")
    protected void prepareData() {

        // The query has three placeholders, all bound to the account in order: the order_id
        // subquery, the joined content_available rows and the EXISTS check.
        List<String> params = new ArrayList<>();
        String account = AppSession.getInstance().loginData.account;
        params.add(account);
        params.add(account);
        params.add(account);

        // The left join gives each content its buyout flag for this account, and the WHERE keeps
        // only rows where that flag is 1, so items the account holds without a buyout are left
        // out. Rows come back in the contents table's rowid order.
        String sql = "SELECT id, name, version, thumb_url, category_id, tag, buyout, " +
                "(SELECT rowid FROM content_available WHERE account=? AND content_id=contents.id) AS order_id " +
                "FROM contents  left join (SELECT content_id, buyout FROM content_available WHERE account=?) as cav on contents.id = cav.content_id " +
                "WHERE buyout=1 AND EXISTS (SELECT * FROM content_available WHERE account=? AND content_id=contents.id) " +
                "ORDER BY contents.rowid";
        Logger.debug("sql:" + sql);

        Cursor c = DBRunner.shareInstance().rawQuery(sql, params.toArray(new String[params.size()]));
        // Cleared first so a reload replaces the list rather than adding to it.
        datas.clear();
        // On an empty result the cursor reports isAfterLast straight away, so the loop body never
        // runs.
        c.moveToFirst();
        for (; !c.isAfterLast(); c.moveToNext()) {
            // Every column read here is in the SELECT list, so getColumnIndex finds it; this is
            // the case the Range lint suppression covers.
            String id = c.getString(c.getColumnIndex("id"));
            String name = c.getString(c.getColumnIndex("name"));
            String category = c.getString(c.getColumnIndex("category_id"));
            String tag = c.getString(c.getColumnIndex("tag"));
            String image = c.getString(c.getColumnIndex("thumb_url"));
            int version = c.getInt(c.getColumnIndex("version"));
            int buyout = c.getInt(c.getColumnIndex("buyout"));
            // The map keys match what the adapter and goBookPreviewLayer read back, such as id,
            // category_id and thumb_url.
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("name", name);
            map.put("category_id", category);
            map.put("tag", tag);
            map.put("thumb_url", image);
            map.put("version", version);
            map.put("buyout", buyout);
            datas.add(map);
        }
        c.close();

        // An empty list shows a message to the user instead of leaving a blank bookcase with no
        // explanation.
        if (datas.size() > 0)
            Logger.info("cursor size:" + datas.size());
        else
            AppSession.getInstance().getLogin().showMessage("無任何書籍符合條件");

    }

    /**
     * Goes back to the first page and refills datas before reloadData, so the bookcase counts and
     * draws from the new list.
     */
    void reload() {
        bookcase.setCurrentPage(0);
        prepareData();
        bookcase.reloadData();
    }

    /**
     * Lays out datas for the inherited bookcase: six books per page in two rows of three, with
     * each column 310 wide and one cell node built per index.
     */
    public class MyBookStoreAdapter extends BookCaseAdapter {

        @Override
        public int getCountOfRows() {
            return 2;
        }

        @Override
        public int getCountOfColumns() {
            return 3;
        }

        @Override
        public int getWidthForColumn() {
            return 310;
        }

        @Override
        public int getCountOfItems() {
            return datas.size();
        }

        @Override
        public CCNode getNodeForIndex(int index) {

            CCNode node = CCLayer.node();
            // An index outside the list gives an empty layer instead of an exception.
            if (index < 0 || index >= datas.size())
                return node;

            Map<String, ?> row = datas.get(index);
            String id = (String) row.get("id");
            String name = (String) row.get("name");
            String category = (String) row.get("category_id");
            String image = (String) row.get("thumb_url");

            node.setUserData(id);

            // The cached cover is at <book dir>/<id>/preview. It is used only when the file exists
            // and its thumbnail URL is no longer in downloadQueue.
            File f = new File(ImageLoader.getBookDir(), id + "/preview");
            ClickableSprite cs;
            if (f.exists() && !downloadQueue.contains(image))
                cs = ClickableSprite.sprite(f.getParent(), f.getName());
            else {
                cs = ClickableSprite.sprite("total/book_cover_not_found.png");
                CGSize size = cs.getContentSize();
                // Scales the placeholder to fit a 160 by 160 box and keeps its aspect ratio. For
                // example, a 200 by 320 image gives min(0.8, 0.5) = 0.5, so it is drawn at 100 by
                // 160.
                float ratio = Math.min(160f / size.width, 160f / size.height);
                cs.setScale(ratio);

                // The URL goes into downloadQueue before the request is queued, so later redraws
                // of this cell see it and don't queue the same cover again. When offline, nothing
                // is queued and the placeholder stays.
                if (NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())
                        && !downloadQueue.contains(image)) {
                    downloadQueue.add(image);
                    DownloadManager.enqueue(new FlowRequest(new DownloadBookCoverStep(image, f.getAbsolutePath())));
                }
            }

            // These entries are what goBookPreviewLayer reads when the cover is tapped.
            cs.getAddition().put("id", id);
            cs.getAddition().put("category_id", category);
            cs.setPosition(200, 570);
            cs.setIsTouchEnabled(true);

            // Books whose content isn't downloaded are drawn at 153 of 255, which is 60% opacity.
            if (ImageLoader.isDownloaded(id))
                cs.setOpacity(255);
            else
                cs.setOpacity(153);

            cs.setClickListener(bookClickListener);
            node.addChild(cs);

            // Style tag
            cs = new ClickableSprite("total/bookcase_tag/book_my.png");
            cs.setPosition(140, 632);
            node.addChild(cs, 1);

            // Download progress bar, or a label while the download waits to start
            DownloadProgress p = DownloadManager.getProgress(id);
            // A progress record means a download is running. Without one, a pending record shows
            // the waiting label instead.
            if (p != null) {
                CCSprite sprite = CCSprite.sprite("progressbarborder.png");
                sprite.setTag(2);
                sprite.setPosition(194, 580);
                node.addChild(sprite, 1);

                CCProgressTimer progress = CCProgressTimer.progress("progressbar.png");
                progress.setType(2);
                progress.setTag(3);
                // The bar is anchored at its bottom-left corner at 0,0, so it sits in the border
                // sprite's own coordinates.
                progress.setAnchorPoint(0, 0);
                sprite.addChild(progress);

                // A zero-length CCProgressTo moves the bar straight to the current percentage
                // instead of animating it.
                progress.runAction(CCProgressTo.action(0, p.getProgress()));
            } else if (DownloadManager.getPending(id) != null) {
                CCSprite sprite = CCLabel.makeLabel("準備下載中",
                        CGSize.make(128, 29), CCLabel.TextAlignment.CENTER, "Normal", 16f);
                sprite.setColor(ccColor3B.ccBLACK);
                sprite.setPosition(194, 580);
                // A z-order of 10 keeps the label above the cover and the tag.
                node.addChild(sprite, 10);
            }

            // Book title
            CGSize dim = CGSize.make(170, 55);
            CCSprite title = TextLabelFactory.makeLabel(2, name, dim, CCLabel.TextAlignment.CENTER, 25);
            title.setPosition(200, 450);
            title.setColor(ccColor3B.ccBLACK);
            node.addChild(title);
            return node;
        }
    }
}
