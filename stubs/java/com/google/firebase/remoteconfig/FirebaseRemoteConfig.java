/*
 * Stand-in for Firebase Remote Config, the pre-AndroidX API (not served here). The config server
 * is not rebuilt: a fetch succeeds and brings no new values, so the app reads its defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /**
     * Nothing was fetched, so nothing new becomes active.
     */
    public boolean activateFetched() {
        return false;
    }

    /**
     * The default for key, else "".
     */
    public String getString(String key) {
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
