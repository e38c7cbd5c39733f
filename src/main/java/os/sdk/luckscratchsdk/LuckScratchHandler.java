package os.sdk.luckscratchsdk;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import os.sdk.luckscratchsdk.activity.BaseActivity;
import os.sdk.luckscratchsdk.utils.LogUtil;

public class LuckScratchHandler extends Handler {
    /**
     * A weak reference, so queued messages do not keep a finished activity alive.
     */
    public WeakReference<BaseActivity> activityRef;

    public LuckScratchHandler(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LogUtil.i("LuckScratchHandler", "handleMessage: ");
        final BaseActivity activity = activityRef.get();
        // Message 0 dismisses the activity's loading dialog and clears the field, while there is
        // one: an earlier message may have cleared it already. Other codes are ignored.
        switch (msg.what) {
            case 0:
                if(activity!=null && activity.dialog!=null){
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }
                break;
            default:
                break;
        }
    }
}
