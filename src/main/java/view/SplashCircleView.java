/*
 * Shows a splash layout over the app's main content, plays a Lottie animation on it, and removes
 * it once hiding has been requested and Unity reports it is ready. A hide request comes from the
 * animation ending or from a 15-second timer. Static flags shared across these paths make the
 * removal in hide() run at most once.
 */
package view;

import android.animation.Animator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.music.io.puzzle.gp.R;

import java.util.Timer;
import java.util.TimerTask;

import os.sdk.ad.med.utils.ActivityUtils;

import unity.SdkActivity;

public class SplashCircleView {
    private static final String TAG = "SplashView";
    public static boolean splashAdInited = false;
    private static int progress = 0;
    private static LottieAnimationView animationView;
    private static View splashView;
    static boolean requestHide = false;//是否可以隐藏了
    static boolean unityInited = false;
    /**
     * Set on the first real hide, so later calls to hide() do nothing.
     */
    static boolean hidesplashed = false;

    static void addToMain() {
        splashView = ActivityUtils.getMainActivity().getLayoutInflater().inflate(ActivityUtils.getLayoutId("splash_layout"), null);
        ViewGroup content = (ViewGroup) ((FrameLayout) ActivityUtils.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        content.addView(splashView);
    }

    /**
     * The request is recorded even when Unity is not ready, so that onUnityInited() can hide the
     * splash later.
     */
    public static void checkHideSplash() {
        Log.i("SplashCircleView", "checkHideSplash");
        requestHide = true;
        if (unityInited) {
            hide();
        }
    }

    /**
     * Fallback: after 15000 ms a hide is requested even if the animation never ends, and the
     * request is posted to the UI thread so the views are touched only there.
     */
    static void countDown() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ActivityUtils.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkHideSplash();
                    }
                });
                // The one task has run; cancelling lets the timer's thread end.
                timer.cancel();
            }
        }, 15000);
    }

    private static void hide() {
        if (!hidesplashed) {
            hidesplashed = true;
            // This is the same first child of the content frame that addToMain() added the splash
            // to.
            ViewGroup content = (ViewGroup) ((FrameLayout) ActivityUtils.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
            content.removeView(splashView);
            animationView.destroyDrawingCache();
            splashView.setVisibility(View.GONE);
            SdkActivity.activity.splashFinished();
        }

    }

    /**
     * Marks Unity as ready, then checks again on the UI thread 500 ms later, so a hide requested
     * earlier still takes effect.
     */
    public static void onUnityInited() {
        Log.i("SplashCircleView", "onUnityInited");
        unityInited = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ActivityUtils.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestHide) {
                            hide();
                        }
                    }
                });
                timer.cancel();
            }
        }, 500);

    }

    static void playAnimation() {
        // The lookup only succeeds after addToMain() has attached the splash layout.
        animationView = SdkActivity.activity.findViewById(R.id.splash_view);
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                checkHideSplash();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * The order matters, since playAnimation() finds the view that addToMain() inflates.
     */
    public static void show() {
        addToMain();
        playAnimation();
        countDown();
    }
}
