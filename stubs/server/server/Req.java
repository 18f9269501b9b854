// Part of the replacement for the app's backend server, which does not exist on this machine.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The fields of one request, from a JSON object body or a multipart/form-data body. */
final class Req {

    /** An uploaded file part. */
    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();

    static Req parse(String contentType, byte[] body) {
        Req req = new Req();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            req.readMultipart(contentType, body);
        } else if (body.length > 0) {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    req.values.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        return req;
    }

    /** The field as text, or null when not given. */
    String str(String name) {
        return values.get(name);
    }

    /** The field as an int, 0 when not given. */
    int num(String name) {
        String value = values.get(name);
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        return (int) Double.parseDouble(value.trim());
    }

    boolean has(String name) {
        return values.containsKey(name);
    }

    Part file(String name) {
        return files.get(name);
    }

    private void readMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String item : contentType.split(";")) {
            item = item.trim();
            if (item.toLowerCase().startsWith("boundary=")) {
                boundary = item.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            byte[] data = new byte[Math.max(0, next - 2 - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                files.put(name, new Part(filename, data));
            } else if (name != null) {
                values.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    return item.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
