package os.sdk.lucksdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import luck.sdk.core.config.LuckConfig;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtil {

    // 服务器地址的 manifest meta-data 名
    public static final String META_RESOURCE_SERVER = "luckResourceServer";
    private static OkHttpUtil instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    /**
     * The resource server's address, from the manifest meta-data "luckResourceServer". Uses the
     * context kept by LuckConfig.getInstance (LuckMgr's init). "" when the setting can't be read.
     */
    public String get_Resource_url() {
        Context context = LuckConfig.instance.context;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(META_RESOURCE_SERVER);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Enqueues a GET; the callback runs on OkHttp's thread.
     */
    public void doGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }
}
