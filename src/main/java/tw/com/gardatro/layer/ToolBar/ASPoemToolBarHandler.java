/*
 * Callbacks a toolbar owner receives as submenus, preview panels and content-usage logging change
 * state.
 */
package tw.com.gardatro.layer.ToolBar;

import tw.com.gardatro.layer.ToolBar.menu.ASMenuHandler;

public interface ASPoemToolBarHandler extends ASToolbarHandler, ASMenuHandler {
	void onCatalogHidden();
	void onCatalogShow();
	void onContentUsageLog();
	void onFastPagingHidden();
	void onFastPagingShow();
	void onSubMenuHide();
	void onSubMenuShow();
}
