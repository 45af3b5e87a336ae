// Stand-in for the Unity Ads SDK (com.unity3d.ads): settings such as consent, set one key at a time
// and handed to the SDK on commit.
package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaData {
    private static final Map<String, Object> committed = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {}

    /** Records the value for commit; false for a blank key. */
    public boolean set(String key, Object value) {
        if (key == null || key.trim().isEmpty() || value == null) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    /** Hands the values set so far to the SDK. */
    public void commit() {
        committed.putAll(values);
    }
}
