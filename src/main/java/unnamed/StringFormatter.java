package unnamed;

import com.google.android.exoplayer2.util.UriUtil;

public final class StringFormatter {
    private StringFormatter() {
    }

    /** Resolves path against baseUrl as a URI reference (RFC 3986), e.g. "a/b/" + "c.mp4" = "a/b/c.mp4". */
    public static String resolve(String baseUrl, String path) {
        return UriUtil.resolve(baseUrl, path);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
