package tw.com.gardatro.layer.Story;

import android.content.DialogInterface;

/** The button of a message that only informs: it closes the message. */
public class AlertDismissListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
