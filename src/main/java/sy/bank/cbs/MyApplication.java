package sy.bank.cbs;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named by the manifest. It keeps itself in a static field when created, so
 * code without an activity at hand (network headers, sign-out) can reach the application context.
 */
public class MyApplication extends Application {

    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other code of the app runs, so the static accessors work from then on.
        sInstance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return sInstance;
    }

    /**
     * Throws NullPointerException when called before onCreate, because sInstance is still null
     * then.
     */
    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }
}
