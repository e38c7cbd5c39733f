/*
 * Stand-in for the ad mediation module os.sdk.ad.med (ActivityUtils), an ad service that is not
 * rebuilt here. Only the members the project calls.
 */
package os.sdk.ad.med.utils;

import android.app.Activity;

import unity.SdkActivity;

public class ActivityUtils {
    /** The module's own web page while it is open, else null. */
    public static Activity sWebViewActivity;

    /** Closes the module's own web page if one is open. */
    public static void destoryWebViewActivity() {
        if (sWebViewActivity != null) {
            sWebViewActivity.finish();
            sWebViewActivity = null;
        }
    }

    /** The game's main activity (the Unity stand-in). */
    public static Activity getMainActivity() {
        return SdkActivity.activity;
    }

    /** The id of the app's layout of that name, 0 if there is none. */
    public static int getLayoutId(String name) {
        return getMainActivity().getResources().getIdentifier(name, "layout", getMainActivity().getPackageName());
    }
}
