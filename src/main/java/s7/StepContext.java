package s7;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import account.BackupUrlProvider;

/**
 * One call of the app's web API: a path under the base URL of {@link BackupUrlProvider#getUrl()},
 * its parameters and, once run, the answer. The flow steps build one each and hand it on.
 */
public class StepContext {

    /** The web API refused the call (HTTP status 4xx/5xx); the message is the server's. */
    public static class RefusedException extends IOException {
        public final int status;

        public RefusedException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Told of the bytes read so far of a download, and of its length (-1 when not known); what it
     * throws stops the download.
     */
    public interface ProgressListener {
        void onProgress(long done, long total) throws IOException;
    }

    private static final int TIMEOUT_MS = 15000;

    public final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    /** The answer's body once {@link #get()} or {@link #post()} has run. */
    public String response;

    public StepContext(String path) {
        this.path = path;
    }

    public StepContext param(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    /** The URL of a path under the web API, or the URL itself when it is already absolute. */
    public static String url(String pathOrUrl) {
        return pathOrUrl.contains("://") ? pathOrUrl : new BackupUrlProvider().getUrl() + pathOrUrl;
    }

    private String query() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(BackupUrlProvider.encode(e.getKey())).append('=')
                    .append(BackupUrlProvider.encode(e.getValue()));
        }
        return sb.toString();
    }

    public String getUrl() {
        String q = query();
        return url(path) + (q.isEmpty() ? "" : "?" + q);
    }

    /** Runs the call as a GET and returns the answer's body. */
    public String get() throws IOException {
        HttpURLConnection c = open(getUrl());
        response = new String(read(c, null, null), StandardCharsets.UTF_8);
        return response;
    }

    /** Runs the call as a form POST and returns the answer's body. */
    public String post() throws IOException {
        HttpURLConnection c = open(url(path));
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(query().getBytes(StandardCharsets.UTF_8));
        }
        response = new String(read(c, null, null), StandardCharsets.UTF_8);
        return response;
    }

    /** The answer read as a JSON object. */
    public JSONObject json() throws IOException {
        try {
            return new JSONObject(response);
        } catch (org.json.JSONException e) {
            throw new IOException("not JSON: " + path, e);
        }
    }

    /** Runs the call as a GET and writes the answer to dest (through a temporary file). */
    public File download(File dest, ProgressListener listener) throws IOException {
        return download(getUrl(), dest, listener);
    }

    /** Fetches url into dest, through a temporary file beside it, so dest is whole or absent. */
    public static File download(String url, File dest, ProgressListener listener) throws IOException {
        File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File part = new File(dest.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            read(open(url(url)), out, listener);
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(dest)) {
            part.delete();
            throw new IOException("cannot write " + dest);
        }
        return dest;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        return c;
    }

    /** Reads the answer into out (or returns it when out is null); a refusal throws. */
    private static byte[] read(HttpURLConnection c, OutputStream out, ProgressListener listener)
            throws IOException {
        try {
            int status = c.getResponseCode();
            if (status >= 400) {
                InputStream err = c.getErrorStream();
                String body = err == null ? "" : new String(copy(err, new ByteArrayOutputStream(), -1, null)
                        .toByteArray(), StandardCharsets.UTF_8);
                String message = body;
                try {
                    message = new JSONObject(body).optString("error", body);
                } catch (org.json.JSONException ignored) {
                    // not JSON: the body is the message
                }
                throw new RefusedException(status, message);
            }
            try (InputStream in = c.getInputStream()) {
                if (out == null) {
                    return copy(in, new ByteArrayOutputStream(), -1, null).toByteArray();
                }
                copy(in, out, c.getContentLengthLong(), listener);
                return null;
            }
        } finally {
            c.disconnect();
        }
    }

    private static <T extends OutputStream> T copy(InputStream in, T out, long total, ProgressListener l)
            throws IOException {
        byte[] b = new byte[16384];
        long done = 0;
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
            done += n;
            if (l != null) {
                l.onProgress(done, total);
            }
        }
        return out;
    }
}
