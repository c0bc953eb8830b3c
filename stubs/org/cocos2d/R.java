// Stand-in for the R class of the cocos2d-android library module: the one resource the app takes from
// it (MusicService: R.string.app_name) is the app's own.
package org.cocos2d;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = tw.com.gardatro.funpark.R.string.app_name;

        private string() {
        }
    }
}
