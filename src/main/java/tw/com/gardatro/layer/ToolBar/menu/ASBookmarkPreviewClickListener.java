/*
 * Callback interface that takes the page number of a clicked bookmark preview.
 */
package tw.com.gardatro.layer.ToolBar.menu;

public interface ASBookmarkPreviewClickListener {
	public void onBookmarkPreviewClicked(int page);
}
