package lt.pririno.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept by key in the app's shared preferences; load gives null for a key never
 * saved.
 */
public class Storage {

    private SharedPreferences preferences;

    public Storage(Context context) {
        this.preferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a load right
        // after save already sees the value.
        this.preferences.edit().putString(key, value).apply();
    }

    public String load(String key) {
        return this.preferences.getString(key, null);
    }
}
