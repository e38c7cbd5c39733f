/*
 * Keeps one shared manager that loads an encrypted local config, fetches a resource URL from a
 * server and opens web screens for a draw or a cash-out. instanceInithWithDelegate stores the
 * listener, sets the log switch, decrypts luckInfo.json into LuckConfig.config and sets the app
 * name used as the event prefix. showLuckDraw and goCashOut do nothing until it has run.
 * getEventEntryRes reports the URL or a failure to the listener. A failed request is retried after
 * 3 seconds on the main thread, and with no network a connectivity receiver calls it again once
 * the network returns. onDestory clears the listener, which both callbacks check before acting,
 * unregisters that receiver and removes queued retries.
 */
package os.sdk.lucksdk.manager;

import luck.sdk.core.attribution.AttributionHelper;
import luck.sdk.core.config.LuckConfig;
import luck.sdk.core.event.EventNames;
import luck.sdk.core.event.EventTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import os.sdk.lucksdk.entity.GetResourceUrlEntity;
import os.sdk.lucksdk.listener.LuckListener;
import os.sdk.lucksdk.ui.WebViewActivity;
import os.sdk.lucksdk.utils.AES;
import os.sdk.lucksdk.utils.AppUtil;
import os.sdk.lucksdk.utils.FileUtil;
import os.sdk.luckscratchsdk.utils.LogUtil;
import os.sdk.lucksdk.utils.NetworkUtil;
import os.sdk.lucksdk.utils.OkHttpUtil;
import os.sdk.lucksdk.utils.Utils;

public class LuckMgr {

    public static final String TAG = "LuckMgr";
    public static LuckMgr mInstance;
    public LuckListener luckListener;
    public final Context mContext;
    /**
     * Empty until a successful response, then the last URL the server returned.
     */
    public String resourceUrl = "";
    public LuckNetWorkBroadcastReceiver mLuckNetWorkBroadcastReceiver;
    public Handler mLuckMgrhandler;
    /**
     * Static, so the flag outlives the instance; showLuckDraw and goCashOut check it before doing
     * anything.
     */
    public static boolean inited;

    public LuckMgr(Context context) {
        this.mContext = context;
    }

    /**
     * Builds the manager on the first call only; later calls ignore their context argument.
     */
    public static LuckMgr getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LuckMgr.class) {
                mInstance = new LuckMgr(context);
            }
        }
        return mInstance;
    }

    /**
     * 获取资源 Url
     */
    public void getEventEntryRes() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // The attribution value and the package name become the two query parameters, e.g.
            // base?attribution=A&packageName=com.example.app.
            StringBuilder urlBuilder = new StringBuilder(OkHttpUtil.getInstance().get_Resource_url());
            urlBuilder.append("?").append("attribution").append("=").append(AttributionHelper.getInstance(mContext).getAttribution());
            urlBuilder.append("&").append("packageName").append("=").append(AppUtil.getPackageName(mContext));
            String url = urlBuilder.toString();
            LogUtil.d(TAG, "getEventEntryRes:get_Resource_url: " + url);
            OkHttpUtil.getInstance().doGet(url, new Callback() {

                // Calls the outer method again, which re-checks the network and builds a fresh
                // request each time.
                private void retryGetEventEntryRes() {
                    getEventEntryRes();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.d(TAG, "getEventEntryRes onFailure: getMessage--->" + e.getMessage());
                    // After onDestory there is no listener to tell and no retry.
                    if (luckListener == null) {
                        return;
                    }

                    luckListener.getResourceUrlFailure(e.getMessage());

                    // 失败后 3 秒重试. The wait is on the main thread, so this OkHttp thread is
                    // free again at once.
                    mLuckMgrhandler = new Handler(Looper.getMainLooper());
                    mLuckMgrhandler.postDelayed(() -> retryGetEventEntryRes(), 3000);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An answer that comes after onDestory has no listener to go to.
                    if (luckListener == null) {
                        response.close();
                        return;
                    }
                    try {
                        // string() reads the whole body; a null body, malformed JSON or missing
                        // data throws, and the catch reports it as a failure.
                        String body = response.body().string();
                        LogUtil.d(TAG, "getEventEntryRes onResponse: getMessage--->" + body);
                        GetResourceUrlEntity getResourceUrlEntity = new Gson().fromJson(body, GetResourceUrlEntity.class);
                        // A parsed answer with a non-zero code calls neither the success nor the
                        // failure callback.
                        if (getResourceUrlEntity != null && getResourceUrlEntity.getCode() == 0) {
                            resourceUrl = getResourceUrlEntity.getData().getResourceUrl();
                            LogUtil.d(TAG, "getEventEntryRes resourceUrl!=null: " + resourceUrl);

                            luckListener.getResourceUrlSuccess(resourceUrl);
                        }
                    } catch (Exception e) {
                        luckListener.getResourceUrlFailure("onResponse Exception: " + e.getMessage());
                    }
                }
            });
        } else {
            // With no network the failure is reported now, and the fetch waits for a connectivity
            // broadcast instead of polling.
            luckListener.getResourceUrlFailure("No connection");
            registerNetWorkBroadcastReceiver(2001);
        }
    }

    /**
     * Registers at most one receiver while the field is set; it stays registered and fires on
     * every connectivity change until onDestory unregisters it.
     */
    private void registerNetWorkBroadcastReceiver(int resultCode) {
        if (mLuckNetWorkBroadcastReceiver == null) {
            mLuckNetWorkBroadcastReceiver = new LuckNetWorkBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mLuckNetWorkBroadcastReceiver, intentFilter);
        }
    }

    public LuckListener getLuckListener() {
        return luckListener;
    }

    public void instanceInithWithDelegate(boolean isDebug, LuckListener delegate) {
        luckListener = delegate;
        LogUtil.setDebugLog(isDebug);
        inited = true;
        Log.d(TAG, "BUILD: os-sdk-luck-v1.0.5-gitaf23fa7-s2020-12-16 17:18");

        EventTracker.getInstance();
        EventTracker.context = mContext;
        LuckConfig luckConfig = LuckConfig.getInstance(mContext);
        // 读取并解密本地配置
        String content = FileUtil.readContent(luckConfig.context, "luckInfo.json");
        try {
            String json = AES.decrypt(content);
            String appName;
            LuckConfig.config = new JSONObject(json);
            // isNull is true both for a missing key and for a JSON null; only a name taken from
            // the config is lowercased.
            if (LuckConfig.config.isNull("appName")) {
                appName = Utils.getAppName(luckConfig.context);
            } else {
                appName = LuckConfig.config.optString("appName", "").toLowerCase();
            }
            LogUtil.d("LuckConfig", "appName:" + appName);
            EventNames.setAppName(appName);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void showLuckDraw(int level) {
        if (!inited) return;
        EventTracker eventTracker = EventTracker.getInstance();
        // The suffix is appended to the shared buffer, the name is copied, and the buffer is cut
        // back to the app-name length: appName "demo" gives "demo_luck3_entry_click" and leaves
        // "demo".
        String eventName = EventNames.eventBuffer.append("_luck3_entry_click").toString();
        EventNames.eventBuffer.delete(EventNames.appName.length(), EventNames.eventBuffer.length());
        eventTracker.trackEvent(eventName, null);
        Intent intent = new Intent(mContext, WebViewActivity.class);
        // Type 1 marks a draw launch and goCashOut uses 2; the level is an int here but a Float in
        // goCashOut, under the same key.
        intent.putExtra("Intent_Web_level", level);
        intent.putExtra("Intent_Web_type", 1);
        startActivity(mContext, intent);
    }

    public void goCashOut(Float level, String missions) {
        if (!inited) return;
        EventTracker eventTracker = EventTracker.getInstance();
        // Same prefix trick as in showLuckDraw, with a cash-out suffix.
        String eventName = EventNames.eventBuffer.append("_luck_cashout_go").toString();
        EventNames.eventBuffer.delete(EventNames.appName.length(), EventNames.eventBuffer.length());
        eventTracker.trackEvent(eventName, null);
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("Intent_Web_level", level);
        intent.putExtra("Intent_Web_type", 2);
        intent.putExtra("Intent_Web_CashOut_missions", missions);
        startActivity(mContext, intent);
    }

    public void onDestory() {
        if (null != luckListener) {
            luckListener = null;
        }
        // Unregistering only while the field is set avoids the IllegalArgumentException that
        // unregisterReceiver throws for a receiver that is not registered.
        if (mLuckNetWorkBroadcastReceiver != null) {
            mContext.unregisterReceiver(mLuckNetWorkBroadcastReceiver);
            mLuckNetWorkBroadcastReceiver = null;
        }
        if (mLuckMgrhandler != null) {
            // A null token removes every pending callback and message on this handler, including a
            // queued retry.
            mLuckMgrhandler.removeCallbacksAndMessages(null);
        }
    }

    public static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public class LuckNetWorkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
            if (isNetAvailable) {
                getEventEntryRes();
                LogUtil.i("LuckNetWorkBroadcastReceiver", "Network is Connected");
            } else {
                LogUtil.i("LuckNetWorkBroadcastReceiver", "Network is not Connected");
            }
        }
    }
}
