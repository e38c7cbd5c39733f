/*
 * Base activity holding the loading dialog that showLoadingDialog opens and that onDestroy, or
 * LuckScratchHandler's message 0, dismisses and clears.
 */
package os.sdk.luckscratchsdk.activity;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import os.sdk.luckscratchsdk.customview.LoadingDailog;

public class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";
    public LoadingDailog dialog;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showLoadingDialog(Activity activity) {
        LoadingDailog.Builder loadBuilder=new LoadingDailog.Builder(activity)
                .setMessage("loading…")
                .setCancelable(false)
                .setCancelOutside(false);
        // Overwrites any dialog already held, so only the newest one is dismissed later.
        dialog=loadBuilder.create();
        dialog.show();
    }
}
