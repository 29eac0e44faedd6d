// Stand-in for React Native's WritableNativeMap: holds its values in a JSONObject, and prints
// as that JSON text.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WritableNativeMap implements WritableMap {
    private final JSONObject mValues = new JSONObject();

    @Override
    public void putString(String key, String value) {
        put(key, value == null ? JSONObject.NULL : value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        try {
            mValues.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
