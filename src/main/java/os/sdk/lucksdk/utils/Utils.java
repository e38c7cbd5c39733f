package os.sdk.lucksdk.utils;

import android.content.Context;

public class Utils {

    /**
     * The app's label, e.g. android:label of the application.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
