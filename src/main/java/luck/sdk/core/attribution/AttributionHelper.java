/*
 * Reads the install's attribution string from private preferences through one shared instance,
 * which is created on first use.
 */
package luck.sdk.core.attribution;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The install's attribution, kept in the SDK's preferences ("luck_sdk", key "attribution").
 */
public class AttributionHelper {

    public static final String PREFS_NAME = "luck_sdk";
    public static final String KEY_ATTRIBUTION = "attribution";
    private static AttributionHelper instance;
    private final SharedPreferences preferences;

    public AttributionHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static synchronized AttributionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AttributionHelper(context);
        }
        return instance;
    }

    /**
     * "organic" when no attribution is known.
     */
    public String getAttribution() {
        // Any stored value is returned as it stands, with no check.
        return preferences.getString(KEY_ATTRIBUTION, "organic");
    }
}
