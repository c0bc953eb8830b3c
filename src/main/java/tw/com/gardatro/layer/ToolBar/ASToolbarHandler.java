package tw.com.gardatro.layer.ToolBar;

/*
 * Callbacks from the study toolbar to the layer that owns it.
 */
public interface ASToolbarHandler {
	public void onToolBarHide();
	public void onToolBarShow();
	public void onBackButtonVisible();
	public void beforeExit();
}
