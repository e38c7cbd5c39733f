/*
 * Stand-in for the ad mediation module os.sdk.ad.med (AlMaxMgr), an ad service that is not
 * rebuilt here. It shows no real ads: a rewarded video "loads" for a moment while the page's
 * loading window shows, then reports the reward and the close; a shown banner or interstitial is
 * reported to the page. The module does not know the SDK's classes, so it calls the page's
 * public callbacks by name through reflection.
 */
package os.sdk.ad.med.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class AlMaxMgr {
    /** How long a reward video "loads", in ms. */
    public static final long REWARD_VIDEO_LOAD_MS = 1000;

    public static AlMaxMgr sInstance;
    public WeakReference<Activity> mActivityRef = new WeakReference<>(null);

    /**
     * The context is not needed by the stand-in and may be null.
     */
    public static AlMaxMgr getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (AlMaxMgr.class) {
                sInstance = new AlMaxMgr();
            }
        }
        return sInstance;
    }

    /** The page in front, which gets the callbacks. */
    public void setActivity(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void showBanner() {
        callPage(mActivityRef.get(), "onBannerAdDisplayed");
    }

    public void hideBanner() {
        // nothing is really on screen
    }

    public void showMaxInterstitialAd(int entry) {
        callPage(mActivityRef.get(), "onInterstitialAdDisplayed");
    }

    /**
     * Shows the page's loading window; REWARD_VIDEO_LOAD_MS later, if the page still waits, hides
     * it and reports the reward and the close to the same page.
     */
    public void showRewardVideo(int entry) {
        final Activity page = mActivityRef.get();
        callPage(page, "showLoadingRewardVideoWindow");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (Boolean.TRUE.equals(callPage(page, "isShowing"))) {
                callPage(page, "hideLoadingRewardVideoWindow");
                callPage(page, "rewardVideoReward");
                callPage(page, "rewardVideoClose");
            }
        }, REWARD_VIDEO_LOAD_MS);
    }

    /**
     * Calls the page's public no-argument method of that name and returns its result. A missing
     * or destroyed page, or a page without the method, is skipped (null).
     */
    private static Object callPage(Activity page, String name) {
        if (page == null || page.isDestroyed()) {
            return null;
        }
        try {
            return page.getClass().getMethod(name).invoke(page);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
