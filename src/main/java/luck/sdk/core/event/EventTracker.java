/*
 * Logs each named event with its values and forwards it to AppsFlyer through one lazily created
 * shared tracker.
 */
package luck.sdk.core.event;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import os.sdk.luckscratchsdk.utils.LogUtil;

public class EventTracker {

    private static final String TAG = "EventTracker";
    private static EventTracker instance;
    /**
     * trackEvent passes whatever this holds at call time; nothing in this class sets it.
     */
    public static Context context;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Logs the event and hands it to AppsFlyer with the tracker's context.
     */
    public void trackEvent(String eventName, Map<String, Object> values) {
        LogUtil.d(TAG, "trackEvent: " + eventName + " " + values);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }
}
