package tw.com.gardatro.layer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.cocos2d.nodes.CCDirector;

/** The "no network" dialog's first button: the system's wireless settings open. */
final class OpenNetworkSettingsListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CCDirector.sharedDirector().getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
