/*
 * Reads an asset from the APK into a UTF-8 string through a byte buffer, and turns any read
 * failure into an empty result.
 */
package os.sdk.lucksdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import os.sdk.luckscratchsdk.utils.LogUtil;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The text (UTF-8) of an asset. A missing or unreadable asset gives "" (nothing is thrown).
     */
    public static String readContent(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies 4096-byte chunks until read returns -1, so an asset of any size is fully
            // gathered before it is decoded.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogUtil.d(TAG, "readContent " + assetName + " failed: " + e.getMessage());
            return "";
        } finally {
            // Closing in finally covers both the success return and the error return; a failing
            // close is ignored because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
