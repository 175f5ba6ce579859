/*
 * Application subclass that keeps a static reference to itself, a single lazily created Volley
 * request queue for the whole app, and the activity currently in front. The static instance is set
 * in onCreate, so getInstance returns null for anything that runs earlier. The lifecycle callbacks
 * registered there track the current activity and a foreground flag. It also holds the app-wide
 * loading error handler that screens call when a request fails.
 */
package by.evrodor.movies;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class App extends Application {


    /**
     * Fallback request tag, the class's simple name, used when a caller gives no tag.
     */
    public static final String TAG = App.class.getSimpleName();
    public static Boolean isInitAds = false;
    private static App mInstance;
    private static Activity currentActivity = null;
    private static boolean isForegraund = false;
    private RequestQueue mRequestQueue;
    private Context currentAppContext;

    public static int getColorFromSources(int ID) {
        // The app's own theme, since currentActivity is null from onActivityPaused until the next
        // activity is created.
        return getInstance().getResources().getColor(ID, getInstance().getTheme());
    }

    public static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public static String getStringFromSources(int ID) {
        return getInstance().getApplicationContext().getString(ID);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so such requests are cancelled together through
        // that value.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);

    }

    /**
     * Does nothing if no request has been queued yet, since the queue is only created on first
     * use.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * App-wide handler for failed loads; it stays null until a screen sets it, and FilmsPage calls
     * it without a null check.
     */
    private API.CallbackError callbackErrorLoading = null;

    public API.CallbackError getCallbackErrorLoading() {
        return callbackErrorLoading;
    }

    public void setCallbackErrorLoading(API.CallbackError callbackErrorLoading) {
        this.callbackErrorLoading = callbackErrorLoading;
    }

    public String getAndroidId() {

        return Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Creates the queue on first call, and every call, including each addToRequestQueue, also
     * clears the queue's response cache, so earlier cached responses are discarded before a
     * request is added.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.getCache().clear();
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works in the lifecycle callbacks and in any code that runs
        // after onCreate.
        mInstance = this;
        currentAppContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                isForegraund = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // A pause clears the current activity, so getCurrentActivity returns null until
                // another activity is created, started or resumed.
                currentActivity = null;
                isForegraund = false;

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
