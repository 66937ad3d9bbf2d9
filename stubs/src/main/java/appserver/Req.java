// Stand-in for the app's backend HTTP API (which can't be had): one parsed request.
// The app sends form fields (urlencoded or multipart, see network/UploadTask), GET query
// parameters (startUploadGet) or a JSON body (network/JsonTask, lenient: keys may be unquoted),
// and the header "Token". All of them end up in params; a JSON body also stays in json.
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    /** An uploaded multipart file. */
    static final class Upload {
        final String fileName, contentType;
        final byte[] bytes;
        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName; this.contentType = contentType; this.bytes = bytes;
        }
    }

    final String path;
    final String token;
    final Map<String, String> params = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    JsonObject json;
    /** The caller, set by the server when the token is valid. */
    JsonObject user;

    Req(String path, String token) {
        this.path = path;
        this.token = token == null || token.isEmpty() || token.equals("null") ? null : token;
    }

    /** A text parameter, "" when absent. A literal "null" (a null value sent as text) counts as absent. */
    String str(String key) {
        String v = params.get(key);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    boolean has(String key) { return !str(key).isEmpty(); }

    int num(String key, int def) {
        try { return (int) Math.round(Double.parseDouble(str(key))); } catch (RuntimeException e) { return def; }
    }

    double dbl(String key, double def) {
        try { return Double.parseDouble(str(key)); } catch (RuntimeException e) { return def; }
    }

    static Req parse(String path, String token, String query, String contentType, byte[] body) {
        Req r = new Req(path, token);
        if (query != null) r.parseForm(query);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (body.length == 0) return r;
        if (ct.startsWith("multipart/")) {
            r.parseMultipart(body, contentType);
        } else if (ct.contains("json") || text.startsWith("{")) {
            JsonElement e = JsonParser.parseString(text); // lenient: the app writes {Name:"..",Id:"",...}
            if (e.isJsonObject()) {
                r.json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> m : r.json.entrySet())
                    if (m.getValue().isJsonPrimitive()) r.params.put(m.getKey(), m.getValue().getAsString());
            }
        } else {
            r.parseForm(text);
        }
        return r;
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) start++;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (headEnd < 0) { headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); sepLen = 2; }
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + sepLen);
            if (next < 0) break;
            int end = next;
            if (end > 0 && body[end - 1] == '\n') end--;
            if (end > 0 && body[end - 1] == '\r') end--;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name"), fileName = attr(headers, "filename"), type = "application/octet-stream";
            for (String h : headers.split("\r?\n"))
                if (h.toLowerCase().startsWith("content-type:")) type = h.substring(13).trim();
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + sepLen, Math.max(headEnd + sepLen, end));
            if (name != null) {
                if (fileName != null) files.put(name, new Upload(fileName, type, data));
                else params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[;\\s]" + key + "=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
