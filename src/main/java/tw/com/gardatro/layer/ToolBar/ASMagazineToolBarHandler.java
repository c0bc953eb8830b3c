/*
 * Callback contract for a magazine toolbar, adding bookmark, usage-log, fast-paging and sub-menu
 * events to ASToolbarHandler.
 */
package tw.com.gardatro.layer.ToolBar;

public abstract interface ASMagazineToolBarHandler extends ASToolbarHandler {
	public abstract void onAddBookmark();

	public abstract void onContentUsageLog();

	public abstract void onDeleteBookmark();

	public abstract void onFastPagingHidden();

	public abstract void onFastPagingShow();

	public abstract void onSubMenuHide();

	public abstract void onSubMenuShow();
}
