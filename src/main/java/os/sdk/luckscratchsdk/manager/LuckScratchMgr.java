/*
 * Keeps one shared manager that reads scratch-card settings from the app manifest and later opens
 * the scratch list screen. instanceInithWithDelegate must run before showLuckScratch, which
 * otherwise returns at once. It stores the listener, sets the log switch, reads the icon and
 * toolbar colors, and seeds the shared event-name prefix in AdEventNames. showLuckScratch reports
 * an entry event, then passes the stored settings and the formatted balance range to the list
 * activity as intent extras. onDestory clears the listener, context and shared instance, so the
 * next getInstance builds a new manager.
 */
package os.sdk.luckscratchsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.safedk.android.utils.Logger;

import os.sdk.luckscratchsdk.activity.LuckScratchListActivity;
import os.sdk.luckscratchsdk.listener.LuckScratchListener;
import os.sdk.luckscratchsdk.AdEventNames;
import os.sdk.luckscratchsdk.BalanceUtil;
import os.sdk.luckscratchsdk.utils.LogUtil;

public class LuckScratchMgr {

    public static final String TAG = "LuckScratchMgr";
    public Context mContext;
    public static LuckScratchMgr sInstance;
    public LuckScratchListener mLuckScratchListener;
    public String mLuckScratchIcon;
    public String mLuckScratchToolbarInsideColor;
    public String mLuckScratchToolbarOutColor;
    public Float mLuckScratchBalance;
    public boolean mInited;

    public LuckScratchMgr(Context context) {
        mContext = context;
    }

    /**
     * Builds the manager on the first call only; later calls ignore their context argument until
     * onDestory sets sInstance back to null.
     */
    public static LuckScratchMgr getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LuckScratchMgr.class) {
                sInstance = new LuckScratchMgr(context);
            }
        }
        return sInstance;
    }

    public LuckScratchListener getLuckScratchListener() {
        return mLuckScratchListener;
    }

    /**
     * The log switch is set before getAppInfo, so that method's error log already follows the
     * debug flag; mInited is set last, after the settings have been read.
     */
    public void instanceInithWithDelegate(boolean isDebug, LuckScratchListener delegate) {
        mLuckScratchListener = delegate;
        LogUtil.setDebugLog(isDebug);
        getAppInfo();
        mInited = true;
        Log.d(TAG, "BUILD: os-sdk-luckscratch-v1.0.2-gitca43f95-s2020-12-03 19:12");
    }

    /**
     * 读取 manifest 中的 meta-data 配置
     */
    private void getAppInfo() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);

            // A manifest without any meta-data gives no bundle; it is read as an empty one.
            if (appInfo.metaData == null) {
                appInfo.metaData = new Bundle();
            }
            // Bundle.getString gives null for any of these keys that the manifest does not
            // declare; a missing appName gives an empty event prefix.
            String appName = appInfo.metaData.getString("appName", "");
            mLuckScratchIcon = appInfo.metaData.getString("luckScratchIcon");
            mLuckScratchToolbarInsideColor = appInfo.metaData.getString("luckScratchToolbarInsideColor");
            mLuckScratchToolbarOutColor = appInfo.metaData.getString("luckScratchToolbarOutColor");

            // gameName keeps the bare prefix, and its length is the point that callers cut the
            // shared buffer back to after appending a suffix.
            AdEventNames.gameName = appName;
            AdEventNames.eventBuffer = new StringBuffer(appName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "init NameNotFoundException: ");
        }
    }

    /**
     * After this the manager object still exists but has a null context, so callers must go
     * through getInstance again to get a working one.
     */
    public void onDestory() {
        if (null != mLuckScratchListener) {
            mLuckScratchListener = null;
        }

        if (null != sInstance) {
            sInstance = null;
        }

        if (null != mContext) {
            mContext = null;
        }
    }

    /**
     * balance, min and max go through BalanceUtil.formatBalance before being put into the intent extras.
     */
    public void showLuckScratch(Float balance, Float min, Float max) {
        if (!mInited) {
            return;
        }

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        // The suffix is appended to the shared prefix buffer: with appName "demo" the event is
        // "demo_luck4_entry_click", and the delete below cuts the buffer back to its 4 characters.
        String eventName = AdEventNames.eventBuffer.append("_luck4_entry_click").toString();
        AdEventNames.logEvent(eventName);
        // 还原为仅包含应用名的前缀
        AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
        // The same event name goes both to AdEventNames.logEvent and to the attribution library,
        // with no extra values.
        appsFlyerLib.trackEvent(mContext, eventName, null);

        Intent intent = new Intent(mContext, LuckScratchListActivity.class);
        intent.putExtra("Intent_luckScratchIcon", mLuckScratchIcon);
        intent.putExtra("Intent_luckScratchToolbarOutColor", mLuckScratchToolbarOutColor);
        intent.putExtra("Intent_luckScratchToolbarInsideColor", mLuckScratchToolbarInsideColor);

        // All three values share the same formatting, so the list screen gets balance, min and max
        // in one form.
        intent.putExtra("Intent_Balance", BalanceUtil.formatBalance(balance));
        intent.putExtra("Intent_Min", BalanceUtil.formatBalance(min));
        intent.putExtra("Intent_Max", BalanceUtil.formatBalance(max));

        startActivity(mContext, intent);
    }

    /**
     * Shared launch helper: it logs a fixed marker line and then drops a null intent instead of
     * passing it on.
     */
    public static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Field initializers run before the constructor body, so both this field and
     * mLuckScratchBalance start at 0.0f on each new instance.
     */
    public Float mScrapingCardBalance = mLuckScratchBalance = 0.0f;
}
