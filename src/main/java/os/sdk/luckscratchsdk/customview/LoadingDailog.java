/*
 * Builder collects a message and two cancel flags. create() inflates dialog_loading, puts the
 * message in its text view, and returns a new dialog with that content and those flags. By default
 * the dialog can't be cancelled by the back key or an outside touch. The builder may be reused,
 * and each create() call makes a new dialog.
 */
package os.sdk.luckscratchsdk.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import os.sdk.luckscratchsdk.R;

/**
 * 加载中弹窗: a dialog that shows a message (layout dialog_loading).
 */
public class LoadingDailog extends Dialog {

    public LoadingDailog(Context context) {
        super(context);
    }

    public static class Builder {
        public Context mContext;
        public String mMessage;
        public boolean mIsCancelable = false;
        public boolean mIsCancelOutside = false;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            mIsCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            mIsCancelOutside = isCancelOutside;
            return this;
        }

        public LoadingDailog create() {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
            TextView message_tv = view.findViewById(R.id.tv_loading_message);
            // The message is copied at create time; calling setMessage later has no effect on
            // dialogs already made.
            message_tv.setText(mMessage);
            LoadingDailog loadingDailog = new LoadingDailog(mContext);
            loadingDailog.setContentView(view);
            loadingDailog.setCancelable(mIsCancelable);
            // This runs after setCancelable. On Android, setCanceledOnTouchOutside(true) also
            // makes the dialog cancelable, so an outside-cancel of true overrides a cancelable of
            // false.
            loadingDailog.setCanceledOnTouchOutside(mIsCancelOutside);
            return loadingDailog;
        }
    }
}
