// Stand-in for xUtils 2's RequestParams (the library is not served on Maven Central):
// headers, text fields, file parts or one body entity of a request; HttpUtils writes them.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Gathers headers, text fields, file parts and an optional body entity, which HttpUtils puts on an
 * HttpURLConnection through applyHeaders and writeBody. writeBody picks one encoding: a body
 * entity overrides everything else, any file part turns the text fields into multipart parts, and
 * otherwise the fields go urlencoded. Every path uses fixed-length streaming, so the body is sized
 * before anything is written.
 */
public class RequestParams {

    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> fields = new ArrayList<>();
    private final List<FilePart> files = new ArrayList<>();
    private HttpEntity bodyEntity;
    private String contentType;

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** The content type sent with the body entity. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addBodyParameter(String name, String value) {
        fields.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        files.add(new FilePart(name, file, mimeType));
    }

    // The members below are this stand-in's own, used by HttpUtils.

    /** The text fields, urlencoded (for a GET query). */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(field[0])).append('=').append(encode(field[1]));
        }
        return sb.toString();
    }

    public void applyHeaders(HttpURLConnection conn) {
        for (String[] header : headers) {
            if (header[1] != null) {
                conn.addRequestProperty(header[0], header[1]);
            }
        }
    }

    /**
     * Writes the body: the entity with its content type, else a multipart form when a file part is
     * present, else a urlencoded form. Returns the number of bytes written.
     */
    public long writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (bodyEntity != null) {
            String type = contentType;
            if (type == null && bodyEntity.getContentType() != null) {
                type = bodyEntity.getContentType().getValue();
            }
            if (type != null) {
                conn.setRequestProperty("Content-Type", type);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            bodyEntity.writeTo(body);
            return write(conn, body.toByteArray());
        }
        if (files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            return write(conn, toQueryString().getBytes(StandardCharsets.UTF_8));
        }
        return writeMultipart(conn);
    }

    private long write(HttpURLConnection conn, byte[] body) throws IOException {
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        return body.length;
    }

    /** multipart/form-data: text fields first, then the files; each part is a byte[] or a File. */
    private long writeMultipart(HttpURLConnection conn) throws IOException {
        String boundary = "----StandInBoundary" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        List<Object> parts = new ArrayList<>();
        for (String[] field : fields) {
            parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + (field[1] == null ? "" : field[1]) + "\r\n"));
        }
        for (FilePart part : files) {
            String type = part.mimeType == null ? "application/octet-stream" : part.mimeType;
            parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name
                    + "\"; filename=\"" + part.file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n"));
            parts.add(part.file);
            parts.add(bytes("\r\n"));
        }
        parts.add(bytes("--" + boundary + "--\r\n"));

        // Fixed-length streaming needs the exact total up front, so file sizes are read with
        // File.length and added to the header and boundary byte counts before the output stream is
        // opened.
        long length = 0;
        for (Object part : parts) {
            length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setFixedLengthStreamingMode(length);
        try (OutputStream out = conn.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (Object part : parts) {
                if (part instanceof File) {
                    try (InputStream in = new FileInputStream((File) part)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    out.write((byte[]) part);
                }
            }
        }
        return length;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class FilePart {
        final String name;
        final File file;
        final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}
