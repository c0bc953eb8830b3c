/*
 * A full-screen, transparent, clickable layer that shows an adapter's items as a paged grid and
 * turns pages on swipes. Setting an adapter calls reloadData. It reads counts and cell sizes from
 * the adapter, derives the page count and then calls loadCurrentPage. loadNextPage and loadPrePage
 * change the index, notify the login and the adapter, and rebuild the page the same way. Each
 * rebuild clears all children, re-adds the nodes kept under the tool category, stores the page
 * index in the app session and refreshes the optional page control and page label.
 */
package tw.com.gardatro.layer;

import j7.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class ASBookCase extends ClickableSprite implements  OnSpriteSwipeListener
{
    public static final String CURRENTPAGE = "ASBookCase_CurrentPageIndex";
    public static final String TOOL = "tool";

    /**
     * Null until setBookStoreAdapter receives a non-null adapter, and set back to null by
     * reloadData when the adapter reports a grid with no cells; most methods do nothing while it
     * is null.
     */
    private BookCaseAdapter mBookStoreAdapter;

    protected int mCurrentPageIndex = 0;
    protected int mTotalPageCount = 0;

    protected int mItemCount = 0;
    protected int mPerPageItemCount = 0;

    protected int mHeightForRow = 0;
    protected int mWidthForColumn = 0;

    protected int mCountForColumn = 0;
    protected int mCountForRow = 0;

    private CCLabel mPageInfoLabel = null;
    private ASPageControlSprite mPageControl = null;

    /**
     * Nodes added through the category overloads of addChild, keyed by category; only the tool
     * list is attached again after loadCurrentPage clears the children.
     */
    private Map<String, ArrayList<CCNode>> categoryMap = new HashMap<String, ArrayList<CCNode>>();

    public ASBookCase()
    {
        super(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
        // setTag is overridden below, so the tag stays 3000100 whatever value is passed.
        this.setTag(3000100);
        // Registering the tool list here keeps the lookup in loadCurrentPage from returning null.
        categoryMap.put(TOOL, new ArrayList<CCNode>());
    }

    private void setPageInfo()
    {
        if (mPageInfoLabel == null) return;

        mPageInfoLabel.setString(getPageInfo());
    }

    public CCNode addChild(CCNode node, String category)
    {
        return addChild(node, category, null);
    }

    public BookCaseAdapter getBookCaseAdapter()
    {
        return mBookStoreAdapter;
    }

    public int getCurrentPage()
    {
        return mCurrentPageIndex;
    }

    public String getPageInfo()
    {
        // Shows 0 as the current page when there are no pages, so the empty case reads "0/0 Page";
        // index 1 of 3 pages reads "2/3 Page".
        return String.format("%d/%d Page",(mTotalPageCount == 0) ? 0 : mCurrentPageIndex + 1, mTotalPageCount);
    }

    public int getPerPageItemCount()
    {
        return mPerPageItemCount;
    }

    protected void loadCurrentPage()
    {
        if (mBookStoreAdapter == null)
        {
            return;
        }

        // Tool nodes are removed along with everything else, which is why they are re-added from
        // the category map right after.
        this.removeAllChildren(true);

        ArrayList<CCNode> array = categoryMap.get(TOOL);
        for(CCNode node: array)
        {
            this.addChild(node);
        }

        AppSession.getInstance().putInt(ASBookCase.CURRENTPAGE, mCurrentPageIndex);

        if (mPageControl != null) mPageControl.setCurrentPage(mCurrentPageIndex);
        setPageInfo();

        if (mItemCount <= 0)
        {
            return;
        }

        // Items fill the grid row by row from the page's first slot; with 2 rows by 3 columns (6
        // per page) and 14 items, page index 2 spans 12 to 17, and the end is clamped to 13.
        int ilStart = mCurrentPageIndex * mPerPageItemCount;
        int ilEnd = (mCurrentPageIndex + 1) * mPerPageItemCount - 1;

        if (ilEnd >= mItemCount)
        {
            ilEnd = mItemCount - 1;
        }

        for (int j = ilStart; j <= ilEnd; j++)
        {
            int index = j - ilStart;
            CCNode pNode = mBookStoreAdapter.getNodeForIndex(j);

            if (pNode != null)
            {

                // The slot gives column index % columns and row index / columns; rows go down from
                // y = -58, so with 3 columns slot 4 sits at (width, -height - 58).
                pNode.setPosition((index % mCountForColumn) * mWidthForColumn, (index / mCountForColumn) * (-mHeightForRow) - 58);

                pNode.setTag(7552);
                this.addChild(pNode); //Shelf book...

                // The login is notified once for each node placed on the shelf.
                AppSession.getInstance().getLogin().onShelfItemAdded();

            }
        }

    }

    // 下一頁
    public void loadNextPage()
    {
        if (mItemCount <= 0)
        {
            return;
        }

        int oldPage = mCurrentPageIndex;

        mCurrentPageIndex++;

        if (mCurrentPageIndex > mTotalPageCount - 1)
        {
            mCurrentPageIndex = mTotalPageCount - 1;
        }

        // When the clamp leaves the index unchanged on the last page, nothing is notified or
        // reloaded.
        if (oldPage == mCurrentPageIndex)
        {
            return;
        }

        AppSession.getInstance().getLogin().onPageTurned();

        if (mBookStoreAdapter != null)
        {
            // The adapter learns the new index before the page is rebuilt.
            mBookStoreAdapter.onPageChange(mCurrentPageIndex);

        }

        loadCurrentPage();
    }

    // 上一頁
    public void loadPrePage()
    {
        if (mItemCount <= 0)
        {
            return;
        }

        int oldPage = mCurrentPageIndex;

        mCurrentPageIndex--;

        if (mCurrentPageIndex  < 0)
        {
            mCurrentPageIndex = 0;
        }

        if (oldPage == mCurrentPageIndex)
        {
            return;
        }

        AppSession.getInstance().getLogin().onPageTurned();

        if (mBookStoreAdapter != null)
        {

            mBookStoreAdapter.onPageChange(mCurrentPageIndex);
        }
        loadCurrentPage();
    }

    @Override
    public void onSwipe(CCSprite sprite, int id, int direction)
    {
        // Direction 3 goes back a page and 2 goes forward; any other value is ignored.
        if (direction == 3)
        {
            loadPrePage();
        }
        else if (direction == 2)
        {
            loadNextPage();
        }
    }

    public void reloadData()
    {
        if (mBookStoreAdapter == null)
        {
            return;
        }

        mItemCount = mBookStoreAdapter.getCountOfItems();

        mCountForRow = mBookStoreAdapter.getCountOfRows();
        mCountForColumn = mBookStoreAdapter.getCountOfColumns();

        mPerPageItemCount = mCountForRow * mCountForColumn;

        // A grid with no rows or no columns drops the adapter, so later reloads and page loads do
        // nothing until a new adapter is set.
        if (mPerPageItemCount == 0)
        {
            mBookStoreAdapter = null; //bookstape not ok...
            return;
        }

        //Compute Page Count..
        int flRemin = mItemCount % mPerPageItemCount;
        // The page count is rounded up: 14 items at 6 per page give 2 full pages plus a remainder
        // of 2, so 3 pages.
        int ilPage = mItemCount / mPerPageItemCount;

        if (flRemin != 0)
        {
            ilPage++;
        }

        mTotalPageCount = ilPage;
        // An index past the last page is pulled back to the last one, or to 0 when there are no
        // items.
        if ((mCurrentPageIndex >= mTotalPageCount) && (mCurrentPageIndex > 0))
        {
            mCurrentPageIndex = Math.max(mTotalPageCount - 1, 0);
        }

        // load offset..
        mHeightForRow = mBookStoreAdapter.getHeightForRow();
        mWidthForColumn = mBookStoreAdapter.getWidthForColumn();

        if (mPageControl != null) mPageControl.setPageCount(mTotalPageCount);

        loadCurrentPage();
    }

    public void setBookStoreAdapter(BookCaseAdapter adapter)
    {
        if (adapter == null)
        {
            return;
        }

        this.mBookStoreAdapter = adapter;

        reloadData();
    }

    /**
     * Only stores the index, without clamping or redrawing; reloadData clamps it and rebuilds the
     * page.
     */
    public void setCurrentPage(int currentPage)
    {
        this.mCurrentPageIndex = currentPage;

    }

    public void setPageControl(ASPageControlSprite pageControl)
    {
        this.mPageControl = pageControl;
    }

    public void setPageInfoLabel(CCLabel pageinfoLabel)
    {
        // A null label is ignored, so the label already set stays in place.
        if (pageinfoLabel == null) return;

        this.mPageInfoLabel = pageinfoLabel;
        setPageInfo();
    }

    @Override
    public void setTag(int tag)
    {
        super.setTag(3000100);
    }

    public CCNode addChild(CCNode node, String category, Integer zOrder)
    {

        // Records the node under its category, creating a list when the category is new, then
        // attaches it to this layer; a null zOrder uses the default addChild.
        ArrayList<CCNode> nodes = categoryMap.get(category);
        if( nodes == null)
        {
            nodes = new ArrayList<CCNode>(5);
        }
        nodes.add(node);
        categoryMap.put(category, nodes);

        if( zOrder == null)
        {
            return addChild(node);
        }
        else
        {
            return addChild(node, zOrder.intValue());
        }
    }

}
