/*
 * Wraps the private "sp_luckscratch" SharedPreferences in a shared instance with one long-lived
 * editor, and stores objects there as Base64 text of their Java serialization.
 */
package os.sdk.luckscratchsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ScratchPrefs {

    public static ScratchPrefs instance;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    private final static String NAME = "sp_luckscratch";

    public static ScratchPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ScratchPrefs(context);
        }
        return instance;
    }

    public ScratchPrefs(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public final void saveObject(Context context, String key, Object object) throws IOException {
        // A null object returns without changing what is stored under key.
        if(object == null){
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Throws NotSerializableException, an IOException, if the object graph isn't Serializable;
        // nothing is stored then.
        oos.writeObject(object);
        String objectBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();
        editor.putString(key, objectBase64);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
