/*
 * Callbacks a story toolbar fires on fast-paging and sub menu show or hide, usage logging and the
 * story-king callout.
 */
package tw.com.gardatro.layer.ToolBar;

import tw.com.gardatro.layer.ToolBar.menu.ASMenuHandler;

public interface ASStoryToolBarHandler extends ASToolbarHandler, ASMenuHandler
{
	public void onFastPagingShow();
	public void onFastPagingHidden();
	public void onSubMenuShow();
	public void onSubMenuHide();
	public void onContentUsageLog();
	public void onCallout_StoryKing();
}
