/*
 * Sends one POST per call and turns a 200 reply into an object with the shared Gson instance.
 * execute builds the body according to the mode: mode 3 gives a multipart body built by reflection
 * over the parameter's fields, and any other value gives JSON. Both paths end in post, which
 * writes a fixed-length body, reads the whole reply as UTF-8 and parses it. The connection in use
 * is kept in mConnection so that stop() can abort it.
 */
package com.cyterel.lib.communication.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Posts a parameter object to a URL and parses the JSON answer into a result class. Mode 1 sends
 * the parameter as a JSON body (File fields left out); mode 3 sends it as multipart form data with
 * File fields as uploads. Every failure gives null.
 */
public class JSONAccessor {
    private static final String TAG = "JSONAccessor";
    private static final int TIMEOUT = 15000;
    private static final String CRLF = "\r\n";

    static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    Class<?> type = f.getDeclaredClass();
                    return Context.class.isAssignableFrom(type) || SharedPreferences.class.isAssignableFrom(type)
                            || File.class.isAssignableFrom(type);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No class is excluded as a whole; the filtering is done only per field, by
                    // declared type.
                    return false;
                }
            })
            .create();

    private final Context mContext;
    private final int mMode;
    /**
     * Volatile so that stop(), running on another thread, sees the connection that post stored.
     */
    private volatile HttpURLConnection mConnection;
    /**
     * When set, URLs, request JSON, HTTP status codes and full reply texts are written to the
     * debug log.
     */
    private boolean mJsonLog;

    public JSONAccessor(Context context, int mode) {
        mContext = context;
        mMode = mode;
    }

    public void enableJsonLog(boolean enable) {
        mJsonLog = enable;
    }

    public <T> T execute(String url, Object param, Class<T> resultClass) {
        try {
            if (mMode == 3) {
                // The boundary is "----" followed by the 32 hex digits of a random UUID. This
                // makes it very unlikely to occur inside a field value or a file's bytes.
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                byte[] body = multipartBody(param, boundary);
                return post(url, body, "multipart/form-data; boundary=" + boundary, resultClass);
            }
            return postJson(url, param, resultClass);
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + url, e);
            return null;
        }
    }

    public void stop() {
        // Read once into a local, so that post clearing the field at the same time cannot cause a
        // null dereference here.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            // A request stopped after its body is sent is opened again by HttpURLConnection, and
            // that one sends nothing; with these timeouts it fails at once instead of waiting.
            connection.setConnectTimeout(1);
            connection.setReadTimeout(1);
            connection.disconnect();
        }
    }

    <T> T postJson(String url, Object body, Class<T> resultClass) {
        // Package-private so that MapJSONAccessor can send a Map as JSON whatever the mode; Gson
        // writes a Map's keys as member names. Logging happens before sending, so a request that
        // fails is still logged.
        try {
            String json = GSON.toJson(body);
            if (mJsonLog) {
                Log.d(TAG, "request " + url + " " + json);
            }
            return post(url, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8", resultClass);
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + url, e);
            return null;
        }
    }

    private <T> T post(String url, byte[] body, String contentType, Class<T> resultClass) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Stored before any network work, so stop() can reach the connection during connect,
        // upload and reply reading.
        mConnection = connection;
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Asks the server to close the socket after the reply, so that stop()'s disconnect()
            // closes the socket of a reply being read. The JDK goes by the reply's headers, and
            // through a proxy it asks for keep-alive itself, so the socket may still be kept alive.
            connection.setRequestProperty("Connection", "close");
            // The whole body is already in memory, so its exact byte count is sent as
            // Content-Length and HttpURLConnection streams the body instead of buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 200 counts: any other code, including other 2xx codes, gives null without
            // reading the body.
            if (code != HttpURLConnection.HTTP_OK) {
                if (mJsonLog) {
                    Log.d(TAG, "response " + url + " HTTP " + code);
                }
                return null;
            }
            // Read to its end but not closed: closing hands a kept-alive socket to the JDK's cache,
            // where the next request can take it as the server closes it; disconnect() closes it.
            String text = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
            if (mJsonLog) {
                Log.d(TAG, "response " + url + " " + text);
            }
            // For empty reply text Gson returns null; malformed JSON throws, and the callers turn
            // that into null.
            return GSON.fromJson(text, resultClass);
        } finally {
            // Cleared before disconnecting, so a stop() arriving after this point finds nothing to
            // abort.
            mConnection = null;
            connection.disconnect();
        }
    }

    /**
     * Walks the class and its superclasses up to Object. Every non-static, non-transient,
     * non-synthetic field with a non-null value becomes one part, named by the field's Java name.
     * File values become file parts whose whole content is read into memory and labeled
     * image/jpeg. All other values are sent as their String.valueOf text.
     */
    private static byte[] multipartBody(Object param, String boundary) throws IOException, IllegalAccessException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Class<?> c = param.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as the outer-instance reference of an inner class, are
                // not data and would otherwise become parts.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // Needed to read private fields of the parameter classes.
                field.setAccessible(true);
                Object value = field.get(param);
                // A null field produces no part at all; an empty string still produces a part with
                // an empty value.
                if (value == null) {
                    continue;
                }
                // Example part for a field phone = "123" with boundary B: "--B", then the
                // Content-Disposition line naming phone, a blank line, "123", each ended by CRLF.
                write(out, "--" + boundary + CRLF);
                if (value instanceof File) {
                    File file = (File) value;
                    write(out, "Content-Disposition: form-data; name=\"" + field.getName() + "\"; filename=\""
                            + file.getName() + "\"" + CRLF);
                    write(out, "Content-Type: image/jpeg" + CRLF + CRLF);
                    InputStream in = new FileInputStream(file);
                    try {
                        out.write(readAll(in));
                    } finally {
                        in.close();
                    }
                } else {
                    write(out, "Content-Disposition: form-data; name=\"" + field.getName() + "\"" + CRLF + CRLF);
                    write(out, String.valueOf(value));
                }
                write(out, CRLF);
            }
        }
        // The closing delimiter is the boundary with "--" appended. It ends the body even when no
        // field produced a part.
        write(out, "--" + boundary + "--" + CRLF);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads until end of stream without closing it; closing is left to the caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
