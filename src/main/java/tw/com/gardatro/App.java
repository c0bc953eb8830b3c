package tw.com.gardatro;

import android.app.Application;
import android.content.Context;

/**
 * The app's one Application. FunparkApplication, named in the manifest, extends it, so the
 * reading app and the Flutter shell reach the same object.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance;
    }
}
