/*
 * Returns the package name of the given context's application.
 */
package os.sdk.lucksdk.utils;

import android.content.Context;

public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
