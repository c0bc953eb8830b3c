/*
 * Parent callback for a chosen preview page and for dismissing the preview.
 */
package tw.com.gardatro.layer.ToolBar.menu;

public interface ASPagePreviewClickListener {
	public void onPagePreviewClicked(int page);
	public void onPagePreviewOnRemove(Object arg);
}
