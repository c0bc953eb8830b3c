/*
 * Parses a DASH ContentProtection element into its scheme URI, Base64-decoded pssh bytes and a DRM
 * scheme picked from that URI. create gathers the element's first text and any mspr:pro or
 * cenc:pssh child text, then passes them to the constructor, which decodes and classifies them.
 */
package com.normetor.ottfs.offline.dash;

import android.util.Base64;

import com.normetor.ottfs.offline.utils.XmlReader;
import com.normetor.ottfs.player.data.BVDrmScheme;

import org.xmlpull.v1.XmlPullParser;

public class ContentProtection {
    public final String schemeIdUri;

    public final byte[] pssh;

    public final BVDrmScheme drmScheme;

    public ContentProtection(String schemeIdUri, String psshBase64) {
        this.schemeIdUri = schemeIdUri;
        // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException.
        this.pssh = Base64.decode(psshBase64, 0);
        // Exact, case-sensitive match: one URI maps to WIDEVINE, two others to PLAYREADY, and
        // anything else to NONE.
        this.drmScheme = schemeIdUri.equals("urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed") ? BVDrmScheme.WIDEVINE : (schemeIdUri.equals("urn:uuid:79f0049a-4098-8642-ab92-e65be0885f95") || schemeIdUri.equals("urn:uuid:9a04f079-9840-4286-ab92-e65be0885f95")) ? BVDrmScheme.PLAYREADY : BVDrmScheme.NONE;
    }

    public static ContentProtection create(XmlReader xmlReader) {
        boolean isStartTag = xmlReader.isStartTag("ContentProtection");
        XmlPullParser xmlPullParser = xmlReader.xmlPullParser;
        String text = "";
        String psshBase64 = text;
        if (isStartTag) {
            String schemeIdUri = xmlReader.getAttributeOrDefault("schemeIdUri", text);
            do {
                // The isEmpty check keeps only the first text node found.
                if (text.isEmpty() && xmlReader.isText()) {
                    text = xmlPullParser.getText();
                } else if (xmlReader.isStartTag("mspr:pro") || xmlReader.isStartTag("cenc:pssh")) {
                    xmlReader.advance();
                    if (xmlReader.isText()) {
                        // With several pssh children, the last one's text wins.
                        psshBase64 = xmlPullParser.getText();
                    }
                }
                xmlReader.advance();
            } while (!xmlReader.isEndTag("ContentProtection"));
            // Fall back to the element's own text when no pssh child was found.
            if (psshBase64.isEmpty()) {
                psshBase64 = text;
            }
            // From here text holds the scheme URI, the first constructor argument.
            text = schemeIdUri;
        }
        return new ContentProtection(text, psshBase64);
    }

    public boolean isPlayReady() {
        return this.drmScheme == BVDrmScheme.PLAYREADY;
    }

    public boolean isWidevine() {
        return this.drmScheme == BVDrmScheme.WIDEVINE;
    }
}
