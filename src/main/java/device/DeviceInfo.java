package device;

import android.content.res.Configuration;

import tw.com.gardatro.App;

/**
 * The shape of the device's screen, from the app's current configuration.
 */
public final class DeviceInfo {
    /** The smallest width, in dp, from which a screen counts as a tablet's. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private DeviceInfo() {
    }

    public static boolean isPortrait() {
        return configuration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    private static Configuration configuration() {
        return App.getContext().getResources().getConfiguration();
    }
}
