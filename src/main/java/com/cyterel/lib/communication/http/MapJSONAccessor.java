/*
 * Wraps a JSONAccessor and always goes through postJson, so the mode given here never selects
 * multipart. Every failure gives null, as in JSONAccessor.
 */
package com.cyterel.lib.communication.http;

import android.content.Context;

import java.util.Map;

/**
 * Posts a map as a JSON object (keys as field names) and parses the answer like {@link JSONAccessor}.
 */
public class MapJSONAccessor {
    private final JSONAccessor mAccessor;

    public MapJSONAccessor(Context context, int mode) {
        mAccessor = new JSONAccessor(context, mode);
    }

    public <T> T execute(String url, Map<String, Object> params, Class<T> resultClass) {
        return mAccessor.postJson(url, params, resultClass);
    }
}
