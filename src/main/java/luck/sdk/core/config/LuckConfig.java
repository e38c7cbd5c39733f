package luck.sdk.core.config;

import android.content.Context;

import org.json.JSONObject;

/**
 * Keeps the SDK's context (read by OkHttpUtil) and the decrypted config (unset, see AES).
 */
public class LuckConfig {

    public static LuckConfig instance;
    public static JSONObject config;
    public Context context;

    public LuckConfig(Context context) {
        this.context = context;
    }

    public static synchronized LuckConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LuckConfig(context);
        }
        return instance;
    }
}
