// Stand-in for React Native's Arguments: turns a Bundle into a map for JS.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        if (bundle == null) return map;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                map.putString(key, value == null ? null : value.toString());
            }
        }
        return map;
    }
}
