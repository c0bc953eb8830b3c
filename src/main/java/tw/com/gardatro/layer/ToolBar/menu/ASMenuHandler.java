/*
 * Callback told which item tag was chosen in which ASMenu.
 */
package tw.com.gardatro.layer.ToolBar.menu;

public interface ASMenuHandler {
	public void onASMenuToolbarClicked(ASMenu menu, int target );
}
