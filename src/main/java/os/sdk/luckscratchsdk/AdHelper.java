package os.sdk.luckscratchsdk;

import android.app.Activity;
import android.content.Context;

import os.sdk.ad.med.ad.AlMaxMgr;

/**
 * The scratch pages' way to the ad module (AlMaxMgr): it hands the module the page in front, and
 * asks for the banner and for reward videos. The module reports back through the page's own
 * public methods (showLoadingRewardVideoWindow, rewardVideoReward, onBannerAdDisplayed...).
 */
public class AdHelper {
    public static final String TAG = "AdHelper";
    public static AdHelper sInstance;
    /** The pages null it in onDestroy; the module takes a null context. */
    public Context mContext;
    public Activity mActivity;

    public AdHelper(Context context) {
        mContext = context;
    }

    public static AdHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdHelper.class) {
                sInstance = new AdHelper(context);
            }
        }
        return sInstance;
    }

    /**
     * Hands the module the page that is in front; its callbacks go to that page.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        AlMaxMgr.getsInstance(mContext).setActivity(activity);
    }

    /**
     * A page that resumes is in front again (e.g. the list page after the detail page).
     */
    public void onActivityResume(Activity activity) {
        setActivity(activity);
    }

    /**
     * Shows (true) or hides (false) the banner.
     */
    public void setAdEnabled(boolean enabled) {
        if (enabled) {
            AlMaxMgr.getsInstance(mContext).showBanner();
        } else {
            AlMaxMgr.getsInstance(mContext).hideBanner();
        }
    }

    public void showRewardVideo(int entry) {
        AlMaxMgr.getsInstance(mContext).showRewardVideo(entry);
    }

    /**
     * Hides the banner and lets go of the page. The module keeps its page: the detail page's
     * onDestroy runs after the list page has resumed and handed itself over.
     */
    public void destroy() {
        AlMaxMgr.getsInstance(mContext).hideBanner();
        mActivity = null;
    }
}
