package series.test.online.com.onlinetestseries;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.HashMap;

/**
 * The application: holds the one Volley request queue every screen posts to, the analytics
 * trackers, and starts the Facebook and Firebase SDKs that the screens call.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    public enum TrackerName {
        APP_TRACKER
    }

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:100000000001:android:0000000000000001")
                    .setApiKey("local-key")
                    .setProjectId("online-test-series")
                    .setGcmSenderId("100000000001")
                    .build());
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Queues the request under the given tag (or TAG when empty), so a screen can cancel its own.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    /**
     * Cancels the requests queued under this tag; their listeners are no longer called.
     */
    public void cancelPendingRequests(String tag) {
        getRequestQueue().cancelAll(tag);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName()));
        }
        return mTrackers.get(trackerId);
    }
}
