/*
 * Builds a cocos2d bookshelf scene for one content category, with filter buttons, an options
 * submenu, a keyword search bar, a slide overlay and a delete mode on top of a paged ASBookCase.
 * The constructor lays out the shelf and queues book loading; onEnter registers for AppSession
 * events; onEnterTransitionDidFinish queries the local database through gernSql into datas, which
 * MyBookStoreAdapter turns into book nodes. The active filter, keyword and delete mode live in
 * AppSession, and each filter change rebuilds the scene by reflection through changeSence, so the
 * new scene re-reads them. Event handlers mostly raise a static reload flag that a scheduled
 * callback consumes on the next tick.
 */
package tw.com.gardatro.layer;

import b8.NetworkUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.R;

import library.Book;

import event.EventType;

import q7.DownloadManager;

import event.AlertEvent;
import event.DownloadProgressEvent;
import event.MessageEvent;
import event.ReadEvent;

import guest.GuestIdList;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.BookInfo;
import model.Service;
import model.ServiceInfo;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import j7.AppSession;

import task.BookStatusRequest;
import n7.FlowRequest;
import task.Task;

import tw.com.gardatro.Login;
import tw.com.gardatro.SchemeEventHolder;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.flow.step.DeleteBookStep;
import tw.com.gardatro.flow.step.KeywordFilterStep;
import tw.com.gardatro.flow.step.LoadBookStep;
import tw.com.gardatro.layer.Movie.VideoMusicChooseLayer;
import tw.com.gardatro.utilities.NoDefaultSpinner;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;
import tw.com.gardatro.utilities.cocos2d.SubMenu;

import b8.ImageLoader;
import b8.Logger;

/**
 * Subclasses are told apart by their simple class name, which picks the category, and each must
 * expose a public no-argument scene() method, because changeSence looks it up by reflection on the
 * layer passed to setupTopCommonTools.
 */
public abstract class ASBookChoiceLayer extends ASRunScenesListener implements RunningObjectUIListener {
    /**
     * Asset folder root for the slide overlay; createSpecial lists CategorySpecial/<category
     * value> for the slides and reads the left and right arrow images from the root.
     */
    private static final String CATEGORY_SPECIAL = "CategorySpecial";
    //条件记录 表
    private static final String BOOKCASE_FILTER = "bookcase_filter";
    protected static final int BACK_SPRITE        = 0;
    protected static final int TOOL_SPRITE        = 1;
    /**
     * Shared by every instance: prepareData2 clears and refills it with the account's available
     * content ids and hands it to GuestIdList.
     */
    static ArrayList<String> myList = new ArrayList<String>();

    protected static final int SETUP_SPRITE       = 4;
    protected static final int ALL_SPRITE         = 5;
    protected static final int DOWNLOADED_SPRITE  = 6;
    protected static final int NOT_DOWNLOAD_SPRITE = 7;

    /**
     * AppSession key for the search text; gernSql uses it only while the filter is KEYWORD_SPRITE.
     */
    private static final String KEY_WORD_STR = "keyword";

    protected static final int SEARCH_SPRITE      = 8;
    protected static final int MENU_SPRITE        = 9;


    protected static final int AGES_SPRITE        = 10;
    protected static final int LIKE_SPRITE        = 11;
    protected static final int NEW_SPRITE         = 12;
    protected static final int SUBCATEGORY_SPRITE = 13;
    protected static final int SPECIAL_SPRITE = 14;
    protected static final int WEEK_SPRITE = 15;
    protected static final int MONTH_SPRITE = 16;
    protected static final int KEYWORD_SPRITE = 17;
    protected static final int NEWS_SPRITE        = 18;
    /**
     * Query shapes for gernSql: SQL_COUNT returns a single count row without ordering or paging,
     * while any other value returns book rows.
     */
    private static final int  SQL_COUNT = 19;
    private static final int  SQL_NORMAL = 20;

    /**
     * These match the local indexes in getPTFromNode, where a book node's progress timer is child
     * 3 of its child 2.
     */
    public static final int TAG_PROGRESS_BORDER = 2;
    public static final int TAG_PROGRESS_TIMER = 3;

    protected ASBookCase bookcase;

    /**
     * Feeds the shelf from datas in two modes. With the downloaded or not-downloaded filter, datas
     * holds every matching row, so the count is datas.size() and indexes are used as they are.
     * Otherwise datas holds only the current page (gernSql adds a LIMIT), so the count is the
     * total in page and an index is reduced modulo the page size: with 8 per page, index 19
     * becomes 19 % 8 = 3, the fourth row of page 2.
     */
    public class MyBookStoreAdapter extends BookCaseAdapter {
        /**
         * The filter is read once, when the adapter is created in the constructor, and is not read
         * again later.
         */
        int tag = AppSession.getInstance().getInt(BOOKCASE_FILTER);

        @Override
        public int getCountOfItems() {
            if (tag == DOWNLOADED_SPRITE
                    || tag == NOT_DOWNLOAD_SPRITE) {
                // Overwrites the outer page field, because the count query counts every row the
                // filter allows, while downloaded state is only checked in Java by prepareData.
                page = datas.size();
            }
            return page;
        }

        @Override
        void onPageChange(int pageIndex) {
            Logger.debug("prepareData:2");
            prepareData(pageIndex);
        }

        @Override
        public CCNode getNodeForIndex(int index) {
            int pageSize = bookcase.getPerPageItemCount();//call from outer class method
            int i = index;
if (tag != DOWNLOADED_SPRITE
            && tag != NOT_DOWNLOAD_SPRITE){
    i = index %pageSize ;
}
            return getDefaultNodeForIndex(i, datas, bookClickListener); //call from outer class
        }

    };
    /**
     * Rows built by prepareData, one map per book with the keys id, name, category_id, tag,
     * thumb_url, version and buyout. It is read by the adapter on the cocos side and by the
     * runnable that showSearchBar posts to the Android UI thread.
     */
    protected List<Map<String, ?>> datas = Collections.synchronizedList(new ArrayList<Map<String, ?>>());
protected List<Map<String, ?>> datas2 = Collections.synchronizedList(new ArrayList<Map<String, ?>>());
    /**
     * Stays STORY unless the constructor matches the subclass name; the OPEN711 branches in
     * gernSql need a subclass to assign that category itself.
     */
    protected Contents.Category categoryType = Contents.Category.STORY;
    protected ClickableSprite background;
    NoDefaultSpinner ageSpinner;
    NoDefaultSpinner subcateSpinner = null;
    private ClickableSprite toolbar;
    private ClickableSprite toolbar_del;
    private SFAndroidViewSprite searchSp;

    /**
     * Preferences file holding the spinner positions "Pickage" and "Picksubcate". These field
     * initializers call CCDirector's activity at construction, so the director must already have
     * an activity.
     */
    SharedPreferences sharedPreferences = CCDirector.sharedDirector().getActivity().getSharedPreferences("saveName", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit(); //获取编辑器
    int count = 0;
    int count2 = 0;

    /**
     * Second preferences file, cleared together with the first in the filter button listener and
     * in back().
     */
    SharedPreferences sharedPreferencesAge = CCDirector.sharedDirector().getActivity().getSharedPreferences("saveAge", Context.MODE_PRIVATE);
    SharedPreferences.Editor editorAge = sharedPreferencesAge.edit(); //获取编辑器

    final String str_pressed = "pressed";
    final String str_pressed_img = "pressed_img";
    final String str_not_pressed_img = "not_pressed_img";

    /**
     * Method references handed to runOnUiThread, because the spinners are Android views and must
     * be created and opened on the UI thread.
     */
    Runnable setSubcategory = this::setupSubcategorySpinner;
    Runnable showSubcategorySpinner = this::showSubcategorySpinner;
    /**
     * Set by a subclass to have onEnterTransitionDidFinish show the search bar.
     */
    protected boolean mBolInitSearchBar = false;

    /**
     * Raised by setupTopCommonTools so the submenu and the slide overlay are built once the
     * transition ends; createSubMenu needs the menu button's position and size.
     */
    private boolean isCommonToolsMustDoOnTransEnd = false;
    /**
     * Layer whose class changeSence reflects on; only setupTopCommonTools assigns it, so a filter
     * change before that call fails in changeSence.
     */
    protected ASBookChoiceLayer layer;
    /**
     * Shared by every book node the adapter builds; clickBook reads the sprite's additions, such
     * as "version", set when that node was built.
     */
    protected ClickableSprite.ClickListener bookClickListener = new ClickableSprite.ClickListener() {
        @Override
        public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
            // Books act when a tap ends on them, and sprites without an "id" entry are ignored.
            String id = (String) sprite.getAddition().get("id");

            if (id != null) {
                clickBook(sprite , id);
            }
            return true;
        }




        @Override
        public void onCancel() {
        }

        @Override
        public boolean onClick(ClickableSprite sprite) {
            return true;
        }
    };
    /**
     * Additions key on the slide sprite holding the index of the slide on show.
     */
    private static final String NOW_INDEX = "nowIdx";
    /**
     * Kept as a field because the delete button fires this button's listener to switch to the
     * downloaded filter.
     */
    protected ClickableSprite hadDownload;
    private ClickableSprite menuButton;
    private ClickableSprite specialBackGround;
    /**
     * Maps spinner positions to indexes into the subCategories arrays; filled by
     * getSubsOfCategory.
     */
    private ArrayList<Integer> mSubCategoryList;

    String acc;
    String pwd;
    /**
     * Scheduled in onEnter and unscheduled in onExit, so the reload flag is polled only while this
     * layer is on stage.
     */
    UpdateCallback updateCb = this::reloadBookcaseIfNeeded;

    /**
     * Total row count from queryDataSize; under the downloaded filters the adapter replaces it
     * with datas.size().
     */
    protected int page;

    /**
     * Static, so a flag raised by any instance or by a dialog callback is consumed by the next
     * tick of whichever layer is scheduled, which then resets it.
     */
    private static boolean bShouldReloadData = false;

    /**
     * Marks that onEnter turned a pending scheme event into a keyword filter, so the search bar
     * can clear that filter once it has shown the keyword.
     */
    private boolean isSchemeEvent = false;

    @RequiresApi(api = Build.VERSION_CODES.O)
    protected ASBookChoiceLayer() {
        super();


        // The runtime subclass name picks the category; a name not listed leaves the STORY
        // default.
        String name = getClass().getSimpleName();


        if (name.equals("StoryLayer")) {
            categoryType = Contents.Category.STORY;
        } else if (name.equals("StudyLayer")) {
            categoryType = Contents.Category.STUDY;
        } else if (name.equals("MagazineLayer")) {
            categoryType = Contents.Category.MAGAZINE;
        } else if (name.equals("EnglishLayer")) {
            categoryType = Contents.Category.ENGLISH;
        } else if (name.equals("PoemLayer")) {
            categoryType = Contents.Category.POEM;
        } else if (name.equals("MovieLayer")) {
            categoryType = Contents.Category.MOVIE;
        } else if (name.equals("MusicLayer")) {
            categoryType = Contents.Category.MUSIC;
        } else if (name.equals("NickJr_MovieLayer")) {
            categoryType = Contents.Category.NICK_JR;
        } else if(name.equals("FourK_mediaLayer")){
            categoryType = Contents.Category.FOUR_K_MEDIA;
        }
        Logger.debug("ASBookChoiceLayer:" + name + " - " + categoryType);



        // One FlowRequest with one LoadBookStep per service of the logged-in account is handed to
        // DownloadManager; the constructor goes on building the shelf without waiting for it.
        Task<Object> task = new FlowRequest();
        acc = AppSession.getInstance().getString("_user_logon_id_");
        pwd = AppSession.getInstance().getString("_user_login_pw_");
        Iterator it = AppSession.getInstance().loginData.services.iterator();
        while(it.hasNext()) {
            // Each element is cast to ServiceInfo and held as Service; only getId() is used.
            Service info = (ServiceInfo) it.next();
            task.addStep(new LoadBookStep(info.getId()));
        }
        //執行load book info flow
        DownloadManager.enqueue(task);

        CGSize s = CCDirector.sharedDirector().winSize();

        background = new ClickableSprite("total/bookcase.jpg");//取得書櫃
        background.setPosition(s.width / 2, s.height / 2);
        addChild(background);

        bookcase = getNewASBookCase();
        // reloadBookcaseIfNeeded finds the shelf again through this tag.
        bookcase.setTag(3000100);
        bookcase.setIsTouchEnabled(true);
        bookcase.setCanLight(false);
        bookcase.setCanSwipe(true);

        bookcase.setPosition((float) s.width / 2, (float) s.height / 2);
        addChild(bookcase);

        // Saved page index, used unless the previous scene was the lobby or the video/music
        // chooser, where the shelf starts at page 0.
        int lastIndex = AppSession.getInstance().getInt("ASBookCase_CurrentPageIndex");




        bookcase.setBookStoreAdapter(new MyBookStoreAdapter());

        Class clz = AppSession.getInstance().getLastPopScene();
        Logger.debug("getLastPopCCscene:" + (clz != null ? clz.getName() : null));
        if (clz == LobbyLayer.class || clz == VideoMusicChooseLayer.class) {
            lastIndex = 0;
            bookcase.setCurrentPage(lastIndex);
        } else {
            bookcase.setCurrentPage(lastIndex);
        }


        //書櫃上方功能列============
        toolbar = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024,768));
        // The toolbar is a transparent 1024 by 768 layer centred at (512, 384), so its children
        // are placed in a 1024 by 768 design space; toolbar_del has the same shape and stays
        // hidden until delete mode.
        toolbar.setPosition(512, 384);

        bookcase.addChild(toolbar, "tool");


        //顯示刪除功能列
        toolbar_del = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024,768));
        toolbar_del.setPosition(512, 384);
        toolbar_del.setVisible(false);
        bookcase.addChild(toolbar_del, "tool");

        // The back button acts as soon as it is touched, in onTouch, and not on click.
        back = ClickableSprite.sprite("total/back.png");
        back.setPosition(CGPoint.ccp(83.5f, 707.5f));
        back.setIsTargetTouchEnabled(true);
        back.setTouchOpacity(0.6f);
        back.setTag(555);
        back.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                back();

                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {

                return true;
            }
        });
        toolbar.addChild(back);


        // Page indicator at the bottom of the shelf, driven by the bookcase through
        // setPageControl.
        final ASPageControlSprite pageControl = new ASPageControlSprite();
        pageControl.setTag(10010);
        pageControl.setPosition(507,15);
        bookcase.setPageControl(pageControl);
        bookcase.addChild(pageControl, "tool");
    }
    ClickableSprite back;

    /** Hides the back button, for a shelf that puts its own in its place. */
    protected void hideBack() {
        back.setVisible(false);
    }
    /**
     * Registers for AppSession events and loads the age and subcategory tables that gernSql and
     * the spinners index into. A pending scheme event is turned into a keyword filter here, before
     * onEnterTransitionDidFinish runs the first query, so the first page shown is already filtered
     * by its keywords.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        AppSession.getInstance().addListener(this);   //註冊event
        AppSession.getInstance().refresh();
        ages = DBRunner.shareInstance().getAgesKeyValue();
        subCategories = DBRunner.shareInstance().getSubCategoriesKeyValue();
        schedule(updateCb);

        // 检查Scheme搜寻动作
        SchemeEventHolder.SchemeEventData schemeEvent = SchemeEventHolder.instance.pendingEvent;
        if (schemeEvent != null) {
            Log.d("Scheme issue", "Scheme搜尋關鍵字：" + schemeEvent.keywords);
            isSchemeEvent = true;
            AppSession.getInstance().putInt(BOOKCASE_FILTER, KEYWORD_SPRITE);
            AppSession.getInstance().putString(KEY_WORD_STR, schemeEvent.keywords);
        }
    }

    /**
     * Adds the filter buttons, the options and delete buttons and the delete-mode toolbar;
     * subclasses call it with themselves, which also sets the layer that changeSence needs. Each
     * toggle button keeps its state in its additions map: "pressed" as 0 or 1, plus the image
     * paths for both states, which changeImg swaps between.
     */
    protected void setupTopCommonTools(ASBookChoiceLayer aThis) {
        layer = aThis;
        ClickableSprite allSp = new ClickableSprite("total/btn_books_all_o.png");
        allSp.setPosition(213, 700);
        allSp.setTag(ALL_SPRITE);
        // Starts pressed to match its highlighted image; the other buttons start at 0, and the
        // stored filter then adjusts all of them below.
        allSp.getAddition().put("pressed", 1);
        allSp.getAddition().put("pressed_img", "total/btn_books_all_o.png");
        allSp.getAddition().put("not_pressed_img", "total/btn_books_all.png");
        allSp.setIsTargetTouchEnabled(true);

        hadDownload = new ClickableSprite("total/btn_books_load.png");
        hadDownload.setPosition(364, 700);
        hadDownload.setTag(DOWNLOADED_SPRITE);
        hadDownload.getAddition().put("pressed", 0);
        hadDownload.getAddition().put("pressed_img", "total/btn_books_load_o.png");
        hadDownload.getAddition().put("not_pressed_img", "total/btn_books_load.png");
        hadDownload.setIsTargetTouchEnabled(true);

        ClickableSprite disSp = new ClickableSprite("total/btn_books_dis.png");
        disSp.setPosition(515, 700);
        disSp.setTag(NOT_DOWNLOAD_SPRITE);
        disSp.getAddition().put("pressed", 0);
        disSp.getAddition().put("pressed_img", "total/btn_books_dis_o.png");
        disSp.getAddition().put("not_pressed_img", "total/btn_books_dis.png");
        disSp.setIsTargetTouchEnabled(true);

        menuButton = new ClickableSprite("total/btn_books_more.png");
        menuButton.setPosition(990, 700);
        menuButton.setTag(MENU_SPRITE);
        menuButton.getAddition().put("pressed", 0);
        menuButton.getAddition().put("pressed_img", "total/btn_books_more_o.png");
        menuButton.getAddition().put("not_pressed_img", "total/btn_books_more.png");
        menuButton.setIsTargetTouchEnabled(true);


        //刪除小書
        ClickableSprite deleteSp = new ClickableSprite("total/btn_books_delete.png");
        deleteSp.getAddition().put("pressed", 0);
        deleteSp.setPosition(914, 700);
        deleteSp.setIsTargetTouchEnabled(true);
        deleteSp.setTouchOpacity(0.6f);
        deleteSp.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
                // In online mode without a network connection, delete mode is refused with a
                // message.
                if(AppSession.getInstance().isOnlineMode() && !NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())){
                    AppSession.getInstance().getLogin().showMessage("目前網路無法連線，不允許執行此操作。");
                }else{
                    // Delete mode is stored in AppSession, so it outlives the scene rebuild that
                    // follows. Firing hadDownload's listener with a null event switches to the
                    // downloaded filter and rebuilds the scene when that button was not yet
                    // pressed; the rebuilt scene shows the delete bar from
                    // onEnterTransitionDidFinish. If it was already pressed, nothing is rebuilt
                    // and showDelBar shows the bar here.
                    AppSession.getInstance().putBoolean(ISDELPRESS, true);
                    closeSubMenu();
                    ClickableSprite hadDown = (ClickableSprite)hadDownload;
                    ClickableSprite.ClickListener listener = hadDown.getClickListener();
                    if(listener != null)
                        listener.onTouch(hadDown, null);
                    showDelBar();
                }
                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {

                return true;
            }

        });
        toolbar.addChild(deleteSp);


        sfList = new ArrayList<ClickableSprite>();
        sfList.add(allSp);
        sfList.add(hadDownload);
        sfList.add(disSp);
        sfList.add(menuButton);
        // Restores the highlight for the stored filter: the age, new and subcategory filters
        // highlight the options button, and KEYWORD, LIKE and other codes unpress all four. A
        // stored 0 leaves the initial state, with the "all" button pressed.
        int lastState = AppSession.getInstance().getInt(BOOKCASE_FILTER);
        switch (lastState) {
            case AGES_SPRITE:
            case NEW_SPRITE:
            case SUBCATEGORY_SPRITE:
                buttonChange(sfList, menuButton);
                break;
            case NOT_DOWNLOAD_SPRITE:
                buttonChange(sfList, disSp);
                break;
            case DOWNLOADED_SPRITE:
                buttonChange(sfList, hadDownload);
                break;
            case ALL_SPRITE:
                buttonChange(sfList, allSp);
                break;
            case BACK_SPRITE:
                break;
            default:
                for (ClickableSprite sp : sfList) {
                    changeImg(sp, false);
                }
                break;
        }


        ClickableSprite.ClickListener normalFilterClickListener = new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                // Both preference files are cleared on every tap, so a saved spinner position is
                // dropped even when the tapped button is already active.
                int state = (Integer) sprite.getAddition().get("pressed");
                editor.clear(); //清空重置
                editor.commit();//提交
                editorAge.clear(); //清空重置
                editorAge.commit();//提交

                // Only a button not yet pressed changes anything: it becomes the only highlighted
                // one, its tag becomes the filter, and the scene is rebuilt.
                if (state == 0) {
                    buttonChange(sfList, sprite);
                    AppSession.getInstance().putInt(BOOKCASE_FILTER, sprite.getTag());
                    changeSence();
                }
                return false;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {

                return true;
            }
        };

        allSp.setClickListener(normalFilterClickListener);
        hadDownload.setClickListener(normalFilterClickListener);
        disSp.setClickListener(normalFilterClickListener);
        toolbar.addChild(allSp);
        toolbar.addChild(hadDownload);
        toolbar.addChild(disSp);


        ClickableSprite.ClickListener menuClickListener = new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                // The pressed state of the options button is the submenu's open state, so a tap
                // opens or closes it.
                int state = (Integer) sprite.getAddition().get("pressed");

                if (state == 0) {
                    openSubMenu();
                } else {
                    closeSubMenu();
                }
                return false;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {
                return true;
            }
        };
        menuButton.setClickListener(menuClickListener);
        toolbar.addChild(menuButton);


        // The tutorial hint may be null; when present, the toolbar, the options button and the
        // hint are all raised to a high z-order so the hint draws above the shelf.
        ClickableSprite mSubcategoryTutorialBtn = menuButton.addTutorialSprite(
                "bookChoiceMenu", 2, "tutorial/004.png",
                CGPoint.make(100f, 0f), CGPoint.make(1f, 1f));

        if (mSubcategoryTutorialBtn != null) {
            bookcase.reorderChild(toolbar, 99999);
            toolbar.reorderChild(menuButton, 99999);
            menuButton.reorderChild(mSubcategoryTutorialBtn, 99999);
        }

        isCommonToolsMustDoOnTransEnd = true;



        ClickableSprite deleteDoneButton = new ClickableSprite("total/btn_books_delete02.png");

        deleteDoneButton.setPosition(100, 700);
        deleteDoneButton.setIsTargetTouchEnabled(true);
        deleteDoneButton.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
                // Deletes the ids collected by clickBook in delete mode; delSelectedBook clears
                // that list and rebuilds the scene.
                List<String> selectedBooks = AppSession.getInstance().selectedBooks;
                delSelectedBook(selectedBooks);
                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {

                return true;
            }
        });
        toolbar_del.addChild(deleteDoneButton);
        //完成小書
        final ClickableSprite deleteCancelSp = new ClickableSprite("total/btn_books_done.png");
        deleteCancelSp.setPosition(960, 700);
        deleteCancelSp.setIsTargetTouchEnabled(true);
        deleteCancelSp.setTouchOpacity(0.6f);
        deleteCancelSp.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
                // Leaves delete mode and discards the selection.
                dismissDelbar();
                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {
                return true;
            }
        });
        toolbar_del.addChild(deleteCancelSp);

    }

    /**
     * Builds the hidden slide overlay that showSpecial opens. A black layer at opacity 153 of 255
     * covers the screen and returns true from touches, so the shelf below gets none. The slides
     * are every asset in the category's folder, shown one at a time on slideSprite, with arrows
     * that cycle through them and a close button. At least one asset must be listed, because the
     * first slide is loaded unconditionally; an IOException from the listing leaves the list
     * empty.
     */
    private void createSpecial() {
        specialBackGround = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 255), AppSession.getInstance().getScreenSize());
        specialBackGround.setVisible(false);
        specialBackGround.setOpacity(153);
        specialBackGround.setPosition(CGPoint.ccp(512, 384));
        specialBackGround.setIsTargetTouchEnabled(true);
        specialBackGround.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {

                return true;
            }
        });
        bookcase.addChild(specialBackGround, "tool", 9999999);

        AssetManager mngr = CCDirector.sharedDirector().getActivity().getAssets();
        ArrayList<String> fileList = new ArrayList<String>();
        try {
            String imgPath = CATEGORY_SPECIAL + File.separator + categoryType.value();
            String[] list = mngr.list(imgPath);
            for (String item : list) {
                String tmp = imgPath + File.separator  + item;
                fileList.add(tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        final ArrayList<String> fList = fileList;
        final int size = fileList.size();
        final ClickableSprite slideSprite;

        slideSprite = new ClickableSprite(fList.get(0));
        slideSprite.getAddition().put(NOW_INDEX, 0);
        CGSize gc = specialBackGround.getContentSize();
        slideSprite.setPosition(gc.width/2, gc.height/2);

        slideSprite.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {

                return true;
            }
        });
        specialBackGround.addChild(slideSprite);


        ClickableSprite leftSp = new ClickableSprite(CATEGORY_SPECIAL + File.separator + "left.png");
        leftSp.setIsTargetTouchEnabled(true);
        leftSp.setPosition(CGPoint.ccp(54, 286));
        leftSp.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                // The arrows return false from onTouch and act in onClick, unlike the buttons
                // above that act on touch.
                return false;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {
                // Steps back with wrap-around: with 5 slides, index 0 gives -1, which becomes 4.
                int nowIndex = (Integer) slideSprite.getAddition().get(NOW_INDEX);
                int clickIndex = nowIndex-1;
                if (clickIndex<0) {
                    clickIndex = size - 1;
                }
                String spriteFileName = fList.get(clickIndex);
                slideSprite.setTexture(CCTextureCache.sharedTextureCache().addImage(spriteFileName));
                slideSprite.getAddition().put(NOW_INDEX, clickIndex);
                return true;
            }
        });
        slideSprite.addChild(leftSp);

        ClickableSprite rightCLs = new ClickableSprite(CATEGORY_SPECIAL + File.separator + "right.png");
        rightCLs.setIsTargetTouchEnabled(true);
        rightCLs.setPosition(CGPoint.ccp(749, 286));
        rightCLs.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                return false;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {

                int nowIndex = (Integer) slideSprite.getAddition().get(NOW_INDEX);
                // Steps forward with wrap-around: with 5 slides, index 4 gives 5, which is past
                // the last slide and becomes 0.
                int clickIndex = nowIndex+1;

                if (clickIndex>size-1) {
                    clickIndex = 0;
                }

                String spriteFileName = fList.get(clickIndex);
                slideSprite.setTexture(CCTextureCache.sharedTextureCache().addImage(spriteFileName));
                slideSprite.getAddition().put(NOW_INDEX, clickIndex);
                return true;
            }
        });
        slideSprite.addChild(rightCLs);


        ClickableSprite closeCLs = new ClickableSprite("total" + File.separator + "btn_index_close.png");
        closeCLs.setIsTargetTouchEnabled(true);
        closeCLs.setPosition(CGPoint.ccp(slideSprite.getContentSize().width, slideSprite.getContentSize().height));
        closeCLs.setClickListener(new ClickableSprite.ClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onTouch(ClickableSprite sprite, MotionEvent event) {

                return true;
            }

            @Override
            public boolean onClick(ClickableSprite sprite) {
                // Hides the overlay and brings the search bar back, then resets to the first slide
                // so the next opening starts there.
                hideSpecial();
                showSearchBar();

                slideSprite.getAddition().put(NOW_INDEX, 0);
                String spriteFileName = fList.get(0);
                slideSprite.setTexture(CCTextureCache.sharedTextureCache().addImage(spriteFileName));
                return true;
            }
        });
        slideSprite.addChild(closeCLs);

    }

    /**
     * Converts a y measured from the top into cocos2d's bottom-up coordinates: with height 768, y
     * 68 becomes 700.
     */
    protected CGPoint changPosition(float x, float y, float height) {

        return CGPoint.ccp(x, height-y);
    }

    /**
     * Selects the content ids available to the logged-in account; the caller owns and closes the
     * cursor.
     */
    protected static Cursor gernSql2() {
        String cmdstr = null;
        String pageIdx = AppSession.getInstance().loginData.account;
        List<String> args = new ArrayList<String>();
         cmdstr = "Select content_id from content_available where account=?";
        args.add(pageIdx);
        String[] array = args.toArray(new String[args.size()]);
        DBRunner runner = DBRunner.shareInstance();
        Cursor cursor = runner.rawQuery(cmdstr, array);
        return cursor;
    }

    @SuppressLint("Range")
    protected static ArrayList<String> prepareData2() {
        Cursor cursor = gernSql2();
        myList.clear();
        cursor.moveToNext();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String contentId = cursor.getString(cursor.getColumnIndex("content_id"));
            myList.add(contentId);
            cursor.moveToNext();
        }
        cursor.close();
        GuestIdList.setIds(myList);
        return myList;
    }

    /**
     * Builds the shelf query and its positional arguments, appended in the same order as the '?'
     * marks. Login type 1 lists books that are paid or available to the account, with order_id set
     * to the content_available rowid or, failing that, 10000 plus the paid_content rowid: rowid 3
     * gives 3, paid-only rowid 2 gives 10002, so available books sort first while their rowids
     * stay below 10000. Other logins list only books available to the account. Filter, category
     * and paging clauses follow.
     */
    protected Cursor gernSql(int sqlType) {
        StringBuilder cmd = new StringBuilder("Select ");
        String account = AppSession.getInstance().loginData.account;
        Logger.debug("pageIdx:" + account);
        List<String> args = new ArrayList<String>();
        if (1 == AppSession.getInstance().loginData.loginType) {
            if (sqlType != SQL_COUNT) {
                // Four arguments for this shape: the account three times, then the category.
                cmd.append(" contents.id as pid, contents.*, content_available.*, (CASE WHEN (SELECT rowid FROM content_available WHERE account=? AND content_id=contents.id) IS NULL THEN 10000+(SELECT rowid FROM paid_content WHERE id=contents.id) ELSE (SELECT rowid FROM content_available WHERE account=? AND content_id=contents.id) END) as order_id from contents LEFT JOIN paid_content on contents.id=paid_content.id LEFT JOIN content_available on contents.id = content_available.content_id and content_available.account=?  where  category_id=? and (paid_content.id is not null or content_available.content_id is not null)");
                args.add(account);
                args.add(account);
                args.add(account);
                args.add(categoryType.value());
            } else {
                cmd.append(" count(contents.id)  from contents  LEFT JOIN paid_content on contents.id=paid_content.id LEFT JOIN content_available on contents.id = content_available.content_id and content_available.account=? where category_id=?and (paid_content.id is not null or content_available.content_id is not null)");
                args.add(account);
                args.add(categoryType.value());
            }
        } else {
            if (sqlType != SQL_COUNT) {
                cmd.append(" id, name, version, thumb_url, category_id, tag, buyout, (SELECT rowid FROM content_available WHERE account=? AND content_id=contents.id) AS order_id ");
                args.add(account);
            } else {
                cmd.append(" count(id) ");
            }
            cmd.append(" FROM contents ");
            if (categoryType.equals(Contents.Category.OPEN711)) {
                cmd.append(" left join (SELECT content_id, buyout FROM content_available WHERE account=?) as cav on contents.id = cav.content_id WHERE EXISTS (SELECT * FROM content_available WHERE account=? AND content_id=contents.id) ");
                args.add(account);
                args.add(account);
            } else {
                cmd.append(" left join (SELECT content_id, buyout FROM content_available WHERE account=?) as cav on contents.id = cav.content_id WHERE EXISTS (SELECT * FROM content_available WHERE account=? AND content_id=contents.id) AND category_id=?");
                args.add(account);
                args.add(account);
                args.add(categoryType.value());
            }
        }
        // Only one filter clause is added: keyword search replaces the others. The age and
        // subcategory filters bind an id from row 0 of their tables at the index the spinners
        // stored.
        int filterTag = AppSession.getInstance().getInt(BOOKCASE_FILTER);
        if (filterTag != KEYWORD_SPRITE) {
            switch (filterTag) {
                case AGES_SPRITE: {
                    cmd.append(" AND EXISTS (SELECT * FROM content_age_ship WHERE content_id=contents.id AND age_id=?)");
                    int ageIdx = AppSession.getInstance().getInt("age_choosed");
                    args.add(ages[0][ageIdx]);
                    break;
                }
                case LIKE_SPRITE: {
                    cmd.append(" AND tag like '%Like%'");
                    break;
                }
                case NEW_SPRITE: {
                    cmd.append(" AND tag like '%New%'");
                    break;
                }
                case SUBCATEGORY_SPRITE: {
                    cmd.append(" AND sub_category=?");
                    int subIdx = AppSession.getInstance().getInt("subcategory_choosed");
                    Logger.debug("subCateId:" + subCategories[0][subIdx] + ", name:" + subCategories[1][subIdx]);
                    args.add(subCategories[0][subIdx]);
                    break;
                }
                default:
                    break;
            }
        } else {
            // The keyword is wrapped for a substring match: "cat" is bound as "%cat%".
            String keyword = "%" + AppSession.getInstance().getString(KEY_WORD_STR) + "%";
            cmd.append(" AND name like ?");
            args.add(keyword);
        }
        // Some categories are always narrowed further, whatever filter is active.
        switch (categoryType) {
            case OPEN711: {
                cmd.append(" AND name like ?");
                args.add("%OPEN%");
                break;
            }
            case NICK_JR: {
                cmd.append(" AND sub_category=?");
                args.add("93");
                break;
            }
            case FOUR_K_MEDIA: {
                cmd.append(" AND sub_category=?");
                args.add("135");
                break;
            }
            default:
                break;
        }
        // Count queries get no ORDER BY or LIMIT. The downloaded and not-downloaded filters fetch
        // every row, because downloaded state is only checked in prepareData. Other filters page
        // with LIMIT offset, count: page 2 with 8 per page binds 16 and 8. A negative current page
        // returns all rows.
        if (SQL_COUNT != sqlType) {
            if (filterTag != DOWNLOADED_SPRITE) {
                if (filterTag != NOT_DOWNLOAD_SPRITE) {
                    int currentPage = bookcase.getCurrentPage();
                    Logger.info("pageIdx:" + cmd);
                    if (currentPage < 0) {
                        cmd.append(" ORDER BY order_id ASC");
                    } else if (1 == AppSession.getInstance().loginData.loginType) {
                        int perPageItemCount = bookcase.getPerPageItemCount();
                        cmd.append(" ORDER BY order_id limit ?, ?");
                        args.add(String.valueOf(currentPage * perPageItemCount));
                        args.add(String.valueOf(perPageItemCount));
                    } else {
                        int perPageItemCount = bookcase.getPerPageItemCount();
                        cmd.append(" ORDER BY order_id ASC limit ?, ?");
                        args.add(String.valueOf(currentPage * perPageItemCount));
                        args.add(String.valueOf(perPageItemCount));
                    }
                } else if (1 == AppSession.getInstance().loginData.loginType) {
                    cmd.append(" ORDER BY order_id  ");
                } else {
                    cmd.append(" ORDER BY order_id ASC");
                }
            } else if (1 == AppSession.getInstance().loginData.loginType) {
                cmd.append(" ORDER BY order_id ");
            } else {
                cmd.append(" ORDER BY order_id ASC");
            }
        }
        String[] array = args.toArray(new String[args.size()]);
        return DBRunner.shareInstance().rawQuery(cmd.toString(), array);
    }

    /**
     * Factory hook so a subclass can supply its own shelf.
     */
    protected ASBookCase getNewASBookCase() {
        return new ASBookCase();
    }

    /**
     * Loads rows before reloading the shelf so the adapter sees fresh data. showDelBar restores
     * delete mode carried over in AppSession. The submenu and slide overlay are built only when
     * setupTopCommonTools ran, since they depend on its buttons.
     */
    @Override
    public void onEnterTransitionDidFinish() {
        prepareData();
        bookcase.reloadData();
        if (mBolInitSearchBar)
            showSearchBar();
        showDelBar();
        super.onEnterTransitionDidFinish();

        if (isCommonToolsMustDoOnTransEnd) {
            createSubMenu(menuButton.getPosition(), menuButton.getContentSize());
            createSpecial();
        }

    }

    /**
     * Shows the loading indicator around three steps: the total count into page, the rows of the
     * current page, and for login type 1 the available-id list.
     */
    protected void prepareData() {
        loading();
        page = queryDataSize();
        prepareData(bookcase.getCurrentPage());
        if (1 == AppSession.getInstance().loginData.loginType) {
            prepareData2();
        }
        cleanLoading();
    }

    /**
     * Undoes onEnter's registration and scheduling and hides the search bar and keyboard before
     * leaving.
     */
    @Override
    public void onExit() {
        unschedule(updateCb);
        AppSession.getInstance().removeListener(this);
        hideSearchBar();
        super.onExit();
    }

    /**
     * Dispatches AppSession events by class or EventType. Most set the static reload flag instead
     * of reloading at once, so the shelf reloads on the next scheduled tick. Progress events are
     * matched to a book node through its user data, the book id, and animate that node's timer
     * over one second.
     */
    @Override
    public void handleEvent(Object type, Object... obj) {
        if (type instanceof MessageEvent) {
            setbShouldReloadData(true);
        } else if (type instanceof DownloadProgressEvent) {
            DownloadProgressEvent e = (DownloadProgressEvent)type;
            CCNode child = bookcase.getChildByUserData(e.bookId);
            CCProgressTimer pt = getPTFromNode(child);
            if (pt != null) {
                pt.runAction(CCProgressTo.action(1, e.progress));
            }
        } else if (type instanceof AlertEvent) {
            AlertEvent e = (AlertEvent)type;
            CCNode child = bookcase.getChildByUserData(e.bookId);
            CCProgressTimer pt = getPTFromNode(child);
            if (pt != null) {
                pt.stopAllActions();
                // An alert completes the bar at 100 before the reload.
                pt.runAction(CCProgressTo.action(1, 100));
            }
            setbShouldReloadData(true);
        } else if (type instanceof ReadEvent) {
            goBookPreviewLayer(null);
        } else if (type == EventType.BOOKCASE_RELOAD) {
            setbShouldReloadData(true);
        } else if (type == EventType.CLOSE_OPTION_MENU) {
            // Closes the submenu only when the event names this layer's own submenu.
            if (obj != null && obj.length > 0) {
                if (submenu.equals(obj[0])) {
                    closeSubMenu();
                }
            }
        } else if (type == EventType.CHECK_BOOK_STATUS) {
            // Payload read here: obj[0] book id, obj[1] status as 1 or 0, obj[2] the clicked
            // sprite. Status 1 opens the local file, or the preview when none is found. Status 0
            // with no network does the same; with a network the local copy is deleted and a dialog
            // offers to reload the shelf or go to the book's brief page.
            if(Integer.parseInt(obj[1].toString()) == 1){
                if (ImageLoader.findFile(ImageLoader.getBookPath(obj[0].toString())) != null){
                    File file = ImageLoader.findFile(ImageLoader.getBookPath(obj[0].toString()));
                    AppSession.getInstance().getLogin().openBook(file, categoryType.value());
                } else {
                    goBookPreviewLayer((ClickableSprite) obj[2]);
                }

            } else if (Integer.parseInt(obj[1].toString()) == 0) {
                if(!NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())){
                    if (ImageLoader.findFile(ImageLoader.getBookPath(obj[0].toString())) != null){
                        File file = ImageLoader.findFile(ImageLoader.getBookPath(obj[0].toString()));
                        AppSession.getInstance().getLogin().openBook(file, categoryType.value());
                    } else {
                        goBookPreviewLayer((ClickableSprite) obj[2]);
                    }
                }else{
                    ImageLoader.delete(obj[0].toString());
                    AppSession.getInstance().getLogin().showDialog("提醒" ,"本書已經歸還，若有需要請重新借閱。","確定",ASBookChoiceLayer::confirmReloadData,"重新借閱",(dialog, which) -> goBookcityBookbriefLayer());
                }
            }
        } else if (type == EventType.OTHERS) {
            // Hides the progress bar of the book whose id is obj[0].
            if (obj != null && obj.length > 0) {
                String no = (String)obj[0];
                CCNode child = bookcase.getChildByUserData(no);
                CCProgressTimer pt = getPTFromNode(child);
                if (pt != null) {
                    pt.setVisible(false);
                }
            }
            setbShouldReloadData(true);
        }
    }
    /**
     * Hook for subclasses; it does nothing here, and the ReadEvent branch passes null.
     */
    protected void goBookPreviewLayer(ClickableSprite clickedSprite) {
    }

    /**
     * Goes to the brief page only with a network connection; otherwise a dialog offers the Wi-Fi
     * picker or closes.
     */
    public void goBookcityBookbriefLayer() {
        if (NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())) {
           ((Login) CCDirector.sharedDirector().getActivity()).resetViews();
            CCTransitionScene trans = CCSlideInRTransition.transition(0.5f, BookcityBookbriefLayer.scene());
            CCDirector.sharedDirector().replaceScene(trans);
        } else {
            AppSession.getInstance().getLogin().showDialog("提醒", "叮咚提醒您此操作需要網路連線喔！請開啟手機/平板的3G或Wi-Fi網路連線吧！",
                    "開啟網路連線",ASBookChoiceLayer::openWifiSettings,
                    "暫時不開啟網路連線",ASBookChoiceLayer::dismissDialog);
        }

    }


    @Deprecated
    protected void goContentBriefScene(BookInfo bookInfo) {
        AppSession.getInstance().currentBookId = (bookInfo.getId());
        Login activity = AppSession.getInstance().getLogin();
        activity.resetViews();
        CCTransitionScene trans = CCSlideInRTransition.transition(0.5f, BookcityBookbriefLayer.scene());
        CCDirector.sharedDirector().replaceScene(trans);
    }

    /**
     * DialogInterface listener signature, so it can be passed as a method reference to showDialog.
     */
    private static void confirmReloadData(DialogInterface dialogInterface, int i) {
        ASBookChoiceLayer.setbShouldReloadData(true);
    }

    /**
     * Radio-style selection within setupSpList: the chosen sprite is pressed and every other one
     * released. If the chosen sprite is already pressed it returns at once, so tapping the active
     * filter changes nothing.
     */
    public void buttonChange(List<ClickableSprite> setupSpList, ClickableSprite showBtn) {
        if ((Integer) showBtn.getAddition().get("pressed") == 1) {
            return;
        }

        for (ClickableSprite everySp : setupSpList) {
            if (everySp == showBtn) {
                changeImg(everySp, true);
                continue;
            }
            changeImg(everySp, false);
        }
    }

    /**
     * @param spriteExample: The sprite to be operated.
     * @param doMakePress: isPressed.
     */
    protected void changeImg(ClickableSprite spriteExample, boolean doMakePress) {
        // Setting a sprite to the state it already has is a no-op. "pressed" must be present as an
        // Integer, since it is unboxed here.
        int desiredState = doMakePress ? 1 : 0;
        if (desiredState == ((Integer) spriteExample.getAddition().get("pressed")))
            return;

        String imgStr;

        if (doMakePress) {
            imgStr = (String) spriteExample.getAddition().get("pressed_img");
            spriteExample.getAddition().put("pressed", 1);
        } else {
            imgStr = (String) spriteExample.getAddition().get("not_pressed_img");
            spriteExample.getAddition().put("pressed", 0);
        }
        spriteExample.setTexture(CCTextureCache.sharedTextureCache().addImage(imgStr));
    }

    // Toggles the sprite between its pressed and not pressed image.
    protected void changeImg(ClickableSprite spriteExample) {
        String imgStr;

        if ((Integer) spriteExample.getAddition().get("pressed") == 0) {
            imgStr = (String) spriteExample.getAddition().get("pressed_img");
            spriteExample.getAddition().put("pressed", 1);
        } else {
            imgStr = (String) spriteExample.getAddition().get("not_pressed_img");
            spriteExample.getAddition().put("pressed", 0);
        }
        spriteExample.setTexture(CCTextureCache.sharedTextureCache().addImage(imgStr));
    }

    //切換場景
    public void changeSence() {
        Class fromclz = layer.getClass();
        Class[] paramTypes = new Class[0];
        try {
            Method method = fromclz.getMethod("scene", paramTypes);
            AppSession.getInstance().putInt("ASBookCase_CurrentPageIndex", 0);
            CCScene trans = (CCScene) method.invoke(layer);
            CCDirector.sharedDirector().replaceScene(trans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the subcategory name row; a name not found returns 0, the same as a match
     * at index 0.
     */
    protected int getSubcategory_choosedIdx(String choosekey) {
        int result = 0;
        int i = 0;
        for (String key : subCategories[1]) {
            if (key.equals(choosekey)) {
                result = i;
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Tables from DBRunner loaded in onEnter: row 0 holds the ids bound in SQL and row 1 the
     * labels; subCategories also has row 2 with each entry's category id.
     */
    private String ages[][] = null;
    String subCategories[][] = null;

    /**
     * Creates an invisible age spinner on the Android view tree, preselected with the saved
     * position. The first request only creates it; runAgeFilter opens it on later requests.
     */
    private void setAges() {

        ageSpinner = new NoDefaultSpinner(CCDirector.theApp);
        ageSpinner.setVisibility(View.INVISIBLE);

        ArrayAdapter<String> aa = new ArrayAdapter<String>(AppSession.getInstance().getLogin(), android.R.layout.simple_spinner_item, ages[1]);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(aa);
        int selectIndex = sharedPreferences.getInt("Pickage", 0);
        count = selectIndex;
        ageSpinner.setSelection(selectIndex, true);

        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                // A chosen age stores its position as the index into the age table, releases every
                // filter button, sets the age filter and keeps only that position in preferences,
                // since clear() drops the subcategory entry, before rebuilding the scene.
                AppSession.getInstance().putInt("age_choosed", i);

                for (ClickableSprite sp : sfList) {
                    changeImg(sp, false);
                }

                AppSession.getInstance().putInt(BOOKCASE_FILTER, AGES_SPRITE);
                editor.clear();
                editor.putInt("Pickage", i);
                editor.commit();
                changeSence();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.info("eacheach=onNothingSelected");
            }
        });
        AppSession.getInstance().getLogin().addSubview(ageSpinner);
    }

    /**
     * Creates the invisible subcategory spinner with only the current category's subcategories,
     * preselected with the saved position.
     */
    private void setupSubcategorySpinner(){

        subcateSpinner = new NoDefaultSpinner(CCDirector.theApp);
        subcateSpinner.setVisibility(View.INVISIBLE);

        final String[] agearray= getSubsOfCategory();
        ArrayAdapter<String> aa2 = new ArrayAdapter<String>(AppSession.getInstance().getLogin(), android.R.layout.simple_spinner_item, agearray);
        aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subcateSpinner.setAdapter(aa2);
        int selectIndex = sharedPreferences.getInt("Picksubcate", 0);
        count2 = selectIndex;
        subcateSpinner.setSelection(selectIndex, true);

        subcateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
                // Spinner positions are translated through mSubCategoryList into table indexes:
                // with category ids [A, B, A] and category A, positions 0 and 1 map to indexes 0
                // and 2. Out-of-range positions fall back to 0, and an empty list stores index 0.
                if (i < 0 || i >= mSubCategoryList.size()) {
                    i = 0;
                }

                setSubcategory_choosed(mSubCategoryList.size() > 0 ? mSubCategoryList.get(i) : 0);

                for (ClickableSprite sp : sfList) {
                    changeImg(sp, false);
                }

                AppSession.getInstance().putInt(BOOKCASE_FILTER, SUBCATEGORY_SPRITE);
                editor.clear();
                editor.putInt("Picksubcate", i);
                editor.commit();
                // The options button is highlighted because subcategory filtering is reached from
                // its submenu.
                changeImg(menuButton, true);
                changeSence();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        AppSession.getInstance().getLogin().addSubview(subcateSpinner);
    }

    /**
     * Builds the spinner on first use and opens its list in the same call.
     */
    private void showSubcategorySpinner(){
        if (subcateSpinner == null) {
            setSubcategory.run();
        }
        subcateSpinner.performClick(); // Open items

    }

    /**
     * Rebuilds mSubCategoryList as a side effect, keeping it aligned with the returned labels.
     */
    String[] getSubsOfCategory() {
        mSubCategoryList = new ArrayList<Integer>();
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < subCategories[2].length; i++) {
            if (subCategories[2][i].equals(categoryType.value())) {
                result.add(subCategories[1][i]);
                mSubCategoryList.add(i);
            }

        }
        return result.toArray(new String[0]);
    }

    protected void setSubcategory_choosed(int idx) {
        AppSession.getInstance().putInt(BOOKCASE_FILTER, SUBCATEGORY_SPRITE);
        AppSession.getInstance().putInt("subcategory_choosed", idx);
    }

    /**
     * Consumes the shared flag once per raise. It calls only bookcase.reloadData(); prepareData
     * does not run here.
     */
    private void reloadBookcaseIfNeeded(float dt) {
        if (ASBookChoiceLayer.bShouldReloadData) {
            ASBookChoiceLayer.bShouldReloadData = false;
            ASBookCase bookcase = (ASBookCase)getChildByTag(3000100);
            if (bookcase != null) {
                bookcase.reloadData();
            }
        }
    }



    /**
     * Both indicator calls go through the session's UI listener and do nothing when none is set.
     */
    public void loading() {
        RunningObjectUIListener uiListner = AppSession.getInstance().getUIListener();
        if (uiListner != null) {
            uiListner.handleEvent(EventType.SHOW_LOADING);
        }
    }
    private void cleanLoading() {
        RunningObjectUIListener uiListner = AppSession.getInstance().getUIListener();
        if (uiListner != null) {
            uiListner.handleEvent(EventType.CLEAN_LOADING);
        }
    }



    /**
     * Runs the count query; after moveToNext the cursor is at row 0, so getPosition() is 0 and the
     * read is column 0, the count.
     */
    @SuppressLint("Range")
    protected int queryDataSize() {

        Cursor cursor = gernSql(SQL_COUNT);
        cursor.moveToNext();
        int size = cursor.getInt(cursor.getPosition());
        cursor.close();
        return size;
    }

    public static void setbShouldReloadData(boolean data) {
        bShouldReloadData = data;
    }


    public BookCaseAdapter getBookCaseAdapter() {
        if (bookcase != null)
            return bookcase.getBookCaseAdapter();

        return null;
    }


    protected ArrayList<ClickableSprite> sfList;

    /**
     * Runs on the Android UI thread because the spinner is an Android view.
     */
    public void doAgeFilter() {
        CCDirector.theApp.runOnUiThread(() -> runAgeFilter(this));
    }

    public void doSubcategoryFilter() {
        CCDirector.theApp.runOnUiThread(showSubcategorySpinner);
    }

    /**
     * Like the other filter entry points, it stores the filter and rebuilds the scene rather than
     * re-querying in place.
     */
    public void doNewFilter() {
        AppSession.getInstance().putInt(BOOKCASE_FILTER, NEW_SPRITE);
        changeSence();
    }

    public void doKeywordFilter(final String aText) {
        AppSession.getInstance().putInt(BOOKCASE_FILTER, KEYWORD_SPRITE);
        AppSession.getInstance().putString(KEY_WORD_STR, aText);
        changeSence();
    }


    private static void runAgeFilter(ASBookChoiceLayer object) {
        if (object.ageSpinner == null) {
            object.setAges();
        } else {
            object.ageSpinner.performClick();
        }
    }

    /**
     * Returns to the lobby with a left slide after clearing the saved spinner positions, the
     * filter, delete mode and the selection, so the next visit to a shelf starts unfiltered.
     */
    protected void back() {
        hideSearchBar();

        editor.clear(); //清空重置
        editor.commit();//提交
        editorAge.clear(); //清空重置
        editorAge.commit();//提交
        AppSession.getInstance().remove(BOOKCASE_FILTER);
        AppSession.getInstance().remove(ISDELPRESS);
        AppSession.getInstance().selectedBooks.clear();
        CCTransitionScene trans = CCSlideInLTransition.transition(0.5f, LobbyLayer.scene());
        CCDirector.sharedDirector().replaceScene(trans);
    }

    protected void setMenuVisible(boolean show) {
        menuButton.setVisible(show);
    }

    /**
     * Reads every row of the current query into datas. The downloaded filters skip rows whose
     * files do not match, based on ImageLoader.isDownloaded. An empty result shows a toast saying
     * that no book matches.
     */
    @SuppressLint("Range")
    protected void prepareData(int index) {
        int lastState = AppSession.getInstance().getInt(BOOKCASE_FILTER);
        // gernate sql

        Cursor sql = gernSql(SQL_NORMAL);
        datas.clear();
        sql.moveToFirst();
        while (!sql.isAfterLast()) {
            String id = sql.getString(sql.getColumnIndex("id"));
            boolean isDownloaded = ImageLoader.isDownloaded(id);
            if (lastState == DOWNLOADED_SPRITE && !isDownloaded) {
                // skip checks
            } else if (lastState == NOT_DOWNLOAD_SPRITE && isDownloaded) {
                // skip checks
            } else {
                String name = sql.getString(sql.getColumnIndex("name"));
                String category_id = sql.getString(sql.getColumnIndex("category_id"));
                String tag = sql.getString(sql.getColumnIndex("tag"));
                String thumb_url = sql.getString(sql.getColumnIndex("thumb_url"));
                int ver = sql.getInt(sql.getColumnIndex("version"));
                int buyout = sql.getInt(sql.getColumnIndex("buyout"));
                Map<String, Object> cell = new HashMap<String, Object>();
                cell.put("id", id);
                cell.put("name", name);
                cell.put("category_id", category_id);
                cell.put("tag", tag);
                cell.put("thumb_url", thumb_url);
                cell.put("version", ver);
                cell.put("buyout", buyout);
                datas.add(cell);
            }
            sql.moveToNext();
        }
        sql.close();
        if(datas.isEmpty()){
            AppSession.getInstance().getLogin().showToast("無任何書籍符合條件");
        }

    }

    /**
     * Used by the overlay's close button, which also shows the search bar.
     */
    public void hideSpecial() {
        showSearchBar();
        specialBackGround.setVisible(false);
    }

    public void hideSearchBar() {
        Logger.debug("SearchBarH="+searchSp);
        if (searchSp!=null)
            searchSp.setVisible(false);
        closeImm();
    }

    /**
     * Creates the search bar once, prefilled with the keyword while the keyword filter is active,
     * and later calls only show it again. The Android view is inflated and attached on the UI
     * thread.
     */
    public void showSearchBar() {
        Logger.debug("SearchBarS="+searchSp);
        if (searchSp == null) {
            CGSize size = CGSize.make(250, 60);

            searchSp = new SFAndroidViewSprite(ccColor4B.ccc4(0, 0, 0, 0), size);

            searchSp.setIsTouchEnabled(true);
            searchSp.setPosition(CGPoint.ccp(738, 700));
            searchSp.setAutoHideEnabled(false);
            toolbar.addChild(searchSp);


            String strKeywords = "";
            Integer filterTag = AppSession.getInstance().getInt(BOOKCASE_FILTER);
            if (filterTag == KEYWORD_SPRITE) {
                strKeywords = AppSession.getInstance().getString(KEY_WORD_STR);
            }
            final String keywords = strKeywords;

            CCDirector.sharedDirector().getActivity().runOnUiThread(()->{


                LayoutInflater layoutInflater = LayoutInflater.from(CCDirector.theApp);
                View searchbar_long = layoutInflater.inflate(2131558558, null);
                EditText m_textView = (EditText) searchbar_long.findViewById(R.id.search_bar);
                m_textView.setText(keywords);

                //查询之后清除/*bookcase_filter*/和keyword
                if (isSchemeEvent) {
                    AppSession.getInstance().remove(BOOKCASE_FILTER);
                    AppSession.getInstance().remove(KEY_WORD_STR);
                    isSchemeEvent = false;
                }

                //提供给虚拟键盘按键使用
                m_textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done with text queues a KeywordFilterStep and applies the keyword
                        // filter; done with an empty field returns to "all". Returning false
                        // leaves the editor's default handling in place.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String search_str = v.getText().toString();
                            if (search_str.length() != 0) {
                                Task<Object> task;
                                task = new FlowRequest(new KeywordFilterStep(search_str));
                                DownloadManager.enqueue(task);
                                doKeywordFilter(search_str);
                            } else {
                                AppSession.getInstance().putInt(BOOKCASE_FILTER, ALL_SPRITE);
                                changeSence();
                            }

                        }
                        return false;
                    }
                });

                // 添加点击事件
                m_textView.setOnClickListener(v -> closeSubMenu());
                m_textView.clearFocus();
                searchSp.attachWebView(searchbar_long);

                // A scheme event that leaves exactly one book opens it through clickBook, with the
                // event's book id, as if it were tapped, then drops the event. With more than one
                // book the event is dropped unopened; with none it stays pending.
                if (datas.size() == 1)  //显示唯一的book
                {
                    SchemeEventHolder holder = SchemeEventHolder.instance;
                    SchemeEventHolder.SchemeEventData seBook = holder.pendingEvent;

                    if (seBook != null) //暂存的Scheme事件存在
                    {
                        MyBookStoreAdapter adapter = (MyBookStoreAdapter) bookcase.getBookCaseAdapter();
                        CCNode bookNode = adapter.getDefaultNodeForIndex(0, datas, bookClickListener);
                        // The tappable book sprite is the child tagged 1000 of the node the
                        // adapter builds.
                        ClickableSprite bookSprite = (ClickableSprite) bookNode.getChildByTag(1000);
                        if (bookSprite != null) {
                            clickBook(bookSprite, seBook.bookId);
                        } else {
                            Log.d("Scheme議題", "book不存在");
                        }
                        holder.pendingEvent = null;
                    } else {
                        Log.d("Scheme議題", "seBook不存在");
                    }
                } else if (datas.size() > 1) {
                    SchemeEventHolder.instance.pendingEvent = null;
                }
            });

        } else {
            searchSp.setVisible(true);
        }
    }

    /**
     * Closes the submenu and keyboard so the overlay is the only thing on show.
     */
    public void showSpecial() {
        closeSubMenu();
        hideSearchBar();
        specialBackGround.setVisible(true);
    }

    /**
     * In delete mode a tap toggles the book's check mark, child 0, and its id in
     * AppSession.selectedBooks. Otherwise a book not yet downloaded, or one still downloading,
     * pending or preparing, goes to the brief page; a downloaded book is opened, updated or
     * checked depending on login type, versions and online mode.
     */
    protected void clickBook(ClickableSprite target , String id ) {
        List<String> setupSpList = GuestIdList.getIds();
        if (AppSession.getInstance().getBoolean(ISDELPRESS) ){
            //刪除狀態
            CCNode node =  target.getChildByTag(0);
            if (node.getVisible() ){
                node.setVisible(false);
                AppSession.getInstance().selectedBooks.remove(id);
            }else {
                node.setVisible(true);
                AppSession.getInstance().selectedBooks.add(id);
            }
        }else{
            AppSession.getInstance().currentBookId = id;
            if(ImageLoader.isDownloaded(id)) {
                int ver = (Integer) target.getAddition().get("version");
                // A stored version of -1 means none is recorded, so the sprite's version is saved
                // and used. With 2 stored and 3 on the sprite, the update branch runs.
                int version = 0;
                version = Book.getVersion(id);
                if (version == -1) {
                    Book.setVersion(ver, id);
                    version = ver;
                }
                Login activity = AppSession.getInstance().getLogin();
                activity.resetViews();
                if (DownloadManager.getProgress(id) == null) {
                    if (DownloadManager.getPending(id) == null) {
                        if (DownloadManager.findPreparing(id) == null) {
                            if (version < ver) {
                                // Login type 1 opens only ids found in the list from prepareData2.
                                if (1 == AppSession.getInstance().loginData.loginType) {
                                    ImageLoader.checkAvailable(id);
                                    for (String setupSpName : setupSpList) {
                                        if (id.equals(setupSpName)) {
                                            goBookPreviewLayer(target);
                                        }
                                    }
                                } else {
                                    activity.showDialog("版本更新",
                                            "叮咚提醒您本單元內容更新囉！記得下載更新版本，有更多精彩的內容和互動喔！"
                                            , "是，我要下載更新版本", (dialog, which) -> goBookcityBookbriefLayer()
                                            , "不，使用目前版本", (dialog, which) -> {
                                                if (ImageLoader.findFile(ImageLoader.getBookPath(id)) != null){
                                                    File file = ImageLoader.findFile(ImageLoader.getBookPath(id));
                                                    AppSession.getInstance().getLogin().openBook(file, categoryType.value());
                                                } else {
                                                    goBookPreviewLayer(target);
                                                }
                                            });
                                }
                            } else {
                                if (1 == AppSession.getInstance().loginData.loginType) {
                                    for (String setupSpName : setupSpList) {
                                        if (id.equals(setupSpName)) {
                                            if (ImageLoader.findFile(ImageLoader.getBookPath(id)) != null){
                                                File file = ImageLoader.findFile(ImageLoader.getBookPath(id));
                                                AppSession.getInstance().getLogin().openBook(file, categoryType.value());
                                            } else {
                                                goBookPreviewLayer(target);
                                            }
                                            break;
                                        }
                                    }

                                } else {
                                    if (AppSession.getInstance().isOnlineMode()) {
                                        // In online mode the status request receives this layer,
                                        // the id and the sprite, matching the payload the
                                        // CHECK_BOOK_STATUS branch of handleEvent reads.
                                        DownloadManager.enqueue(new BookStatusRequest(this, id, target));
                                    } else {
                                        // Outside online mode the book opens only when it checks
                                        // as available and a network is connected; otherwise the
                                        // tap does nothing.
                                        if (ImageLoader.checkAvailable(id) && NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())) {
                                            if (ImageLoader.findFile(ImageLoader.getBookPath(id)) != null) {
                                                File file = ImageLoader.findFile(ImageLoader.getBookPath(id));
                                                AppSession.getInstance().getLogin().openBook(file, categoryType.value());
                                            }else {
                                                goBookPreviewLayer(target);
                                            }
                                        }

                                    }

                                }
                            }
                        } else {
                            goBookcityBookbriefLayer();
                            Logger.debug("goBookcityBookbriefLayer1");
                        }
                    } else {
                        goBookcityBookbriefLayer();
                        Logger.debug("goBookcityBookbriefLayer1");
                    }
                } else {
                    goBookcityBookbriefLayer();
                    Logger.debug("goBookcityBookbriefLayer1");
                }
            }else{
                goBookcityBookbriefLayer();
            }
        }
    }

    /**
     * Returns null for a missing node, a missing child or a child that is not a CCProgressTimer,
     * so callers only test for null.
     */
    protected CCProgressTimer getPTFromNode(CCNode child) {
        CCProgressTimer cP = null;
        if (child != null) {
            int INEX_BACKGROUND = 2;
            int INEX_PROGRESS   = 3;
            CCNode node = child.getChildByTag(INEX_BACKGROUND);
            if (node != null) {
                CCNode pt = node.getChildByTag(INEX_PROGRESS);
                if (pt != null && pt instanceof CCProgressTimer) {
                    cP = (CCProgressTimer) pt;
                }
            }
        }
        return cP;
    }
    /**
     * AppSession key for delete mode; it stays set across scene rebuilds until back() or
     * dismissDelbar removes it.
     */
    public static final String ISDELPRESS = "ISDELPRESS";

    /**
     * Opening the submenu also hides the soft keyboard.
     */
    private void openSubMenu() {
        changeImg(menuButton, true);
        submenu.setVisible(true);
        closeImm();
    }




    protected SubMenu submenu;

    /**
     * Needs the submenu built by onEnterTransitionDidFinish.
     */
    public void closeSubMenu() {
        changeImg(menuButton, false);
        submenu.setVisible(false);
    }

    /**
     * Opens the Wi-Fi network picker through its intent action.
     */
    private static void openWifiSettings(DialogInterface object, int n) {
        Activity activity = CCDirector.sharedDirector().getActivity();
        activity.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    }

    private static void runLoginAction() {
        Login activity = (Login)CCDirector.sharedDirector().getActivity();
        activity.hideSoftInput();
    }

    private static void dismissDialog(DialogInterface dialogInterface,  int n) {
        dialogInterface.dismiss();
    }

    /**
     * The keyboard is hidden through Login on the UI thread.
     */
    private void closeImm() {
        CCDirector.sharedDirector().getActivity().runOnUiThread(ASBookChoiceLayer::runLoginAction);
    }


    /**
     * Anchors the submenu's top-right corner at the button's right edge, 10 points below its
     * bottom: a 60 by 60 button at (990, 700) puts the corner at (1020, 660).
     */
    protected void createSubMenu(CGPoint btPosition,
                                 CGSize btContentSize) {
        BookCaseMenuSprite menuSprite = new BookCaseMenuSprite(this);
        submenu = menuSprite.makeSubMenu();
        submenu.setVisible(false);
        submenu.setAnchorPoint(CGPoint.ccp(1, 1));
        submenu.setPosition(CGPoint.ccp(
                btContentSize.width / 2 + btPosition.x,
                btPosition.y - btContentSize.height / 2 - 10.0f
        ));
        bookcase.addChild(submenu, "tool", 99999999);
    }

    /**
     * Only turns delete mode's toolbar on; leaving the mode is handled by dismissDelbar.
     */
    protected void showDelBar() {
        Boolean ispress = AppSession.getInstance().getBoolean(ISDELPRESS);
        if (ispress) {
            if (searchSp!=null)
                searchSp.setVisible(false);
            toolbar.setVisible(false);
            toolbar_del.setVisible(true);
        }
    }

    /**
     * Removes delete mode and the selection, swaps the toolbars back and reloads the shelf so the
     * check marks disappear.
     */
    protected void dismissDelbar() {
        //取消再刪除
        AppSession.getInstance().remove(ISDELPRESS);
        AppSession.getInstance().selectedBooks.clear();
        toolbar_del.setVisible(false);
        if (searchSp!=null)
            searchSp.setVisible(true);
        toolbar.setVisible(true);
        bookcase.reloadData();
    }

    /**
     * Removes every listed book's local files. In online mode it also deletes the account's
     * assignment row and adds a DeleteBookStep, all sent as one queued request. The list is then
     * cleared and the scene rebuilt; delete mode stays set, so the new scene opens with the delete
     * bar.
     */
    protected void delSelectedBook(List<String> keys) {
        if (keys == null || keys.size() == 0) { // guard clause for empty list
            return;
        }

        boolean online = AppSession.getInstance().isOnlineMode();
        Task<Object> task = new FlowRequest();
        for (String key : keys) {
            ImageLoader.delete(key);
            if (online) {
                DBRunner run = DBRunner.shareInstance();
                run.deleteContent_assignment(AppSession.getInstance().loginData.account, key);
                task.addStep(new DeleteBookStep(key));
            }
        }

        if (online) {
            DownloadManager.enqueue(task);
        }

        keys.clear();
        changeSence();
    }


}
