/*
 * STAND-IN for the Unity game's activity (Unity is a host engine, not rebuilt). It does only the
 * host's part: its content view is a FrameLayout standing for the Unity player's view, it shows
 * the splash on create and reports Unity's init once it is up.
 */
package unity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import view.SplashCircleView;

public class SdkActivity extends Activity {

    private static final String TAG = "SdkActivity";
    public static SdkActivity activity;
    private boolean unityInitReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // 代替 Unity player 的 view
        setContentView(new FrameLayout(this));
        SplashCircleView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!unityInitReported) {
            unityInitReported = true;
            SplashCircleView.onUnityInited();
        }
    }

    public void splashFinished() {
        Log.i(TAG, "splashFinished: the game has taken over");
    }
}
