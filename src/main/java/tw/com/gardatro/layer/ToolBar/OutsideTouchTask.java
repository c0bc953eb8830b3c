package tw.com.gardatro.layer.ToolBar;

import tw.com.gardatro.layer.OnSpriteClickListener;

/**
 * Posted by a toolbar when the space around it is tapped: the toolbar handles it as a tap on its
 * handle (tag 1005100), which closes its sub menu and slides it away.
 */
public class OutsideTouchTask implements Runnable {

	private static final int TOOLBAR_TOUCHRECT = 1005100;

	private final OnSpriteClickListener toolbar;

	public OutsideTouchTask(OnSpriteClickListener toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void run() {
		toolbar.onClick(null, TOOLBAR_TOUCHRECT);
	}
}
