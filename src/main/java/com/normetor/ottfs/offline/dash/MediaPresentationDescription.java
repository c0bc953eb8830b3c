/*
 * Parses a DASH manifest from a Reader, String or byte array into a title and a list of Periods.
 * create derives the manifest's directory as rootUrl, builds a pull parser from the factory shared
 * on XmlReader, and walks the MPD root, handing each Period element to Period.create and reading
 * the Title text inside ProgramInformation. Parser setup failures produce a description titled
 * "unknown" with no periods instead of an exception.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MediaPresentationDescription {
    public final boolean isLocal;
    public final boolean isStatic;
    public final List<Period> periods;
    public final String title;

    public MediaPresentationDescription(String url, String title, ArrayList<Period> list) {
        this.isLocal = !isHttpUrl(url);
        this.isStatic = true;
        this.title = title;
        this.periods = Collections.unmodifiableList(list);
    }

    public static MediaPresentationDescription create(String url, Reader reader) {
        String rootUrl;
        ArrayList<Period> periods = new ArrayList<>();
        String defaultRootUrl = "/";
        int lastIndexOf = url.lastIndexOf("/");
        if (lastIndexOf >= 0) {
            // Keeps the trailing slash: "dir/sub/manifest.mpd" gives "dir/sub/"; a url with no
            // slash falls back to "/".
            rootUrl = url.substring(0, lastIndexOf + 1);
        } else {
            rootUrl = defaultRootUrl;
        }
        // The parser factory is created once and shared.
        if (XmlReader.factory == null) {
            try {
                XmlReader.factory = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException e) {
                // Leaving it null lets a later call retry creating the factory.
                XmlReader.factory = null;
            }
        }
        XmlPullParser parser;
        try {
            XmlPullParserFactory factory = XmlReader.factory;
            if (factory != null) {
                parser = factory.newPullParser();
                parser.setInput(reader);
            } else {
                parser = null;
            }
        } catch (XmlPullParserException e) {
            parser = null;
        }
        XmlReader xmlReader = null;
        if (parser != null) {
            xmlReader = new XmlReader(parser);
        }
        String title = "unknown";
        if (xmlReader != null) {
            // The token reached by this one advance must be the MPD start tag, otherwise no
            // periods are read.
            xmlReader.advance();
            if (xmlReader.isStartTag("MPD")) {
                do {
                    // Advancing before the checks steps off the MPD start tag; Period.create
                    // returns on the Period end tag.
                    xmlReader.advance();
                    if (xmlReader.isStartTag("Period")) {
                        periods.add(Period.create(xmlReader, rootUrl));
                    } else if (xmlReader.isStartTag("ProgramInformation")) {
                        // Each ProgramInformation resets the title, so the last Title text in the
                        // last such element wins.
                        title = "unknown";
                        do {
                            xmlReader.advance();
                            if (xmlReader.isStartTag("Title")) {
                                xmlReader.advance();
                                if (xmlReader.isText()) {
                                    title = xmlReader.xmlPullParser.getText();
                                }
                            }
                        } while (!xmlReader.isEndTag("ProgramInformation"));
                    }
                } while (!xmlReader.isEndTag("MPD"));
            }
        }
        return new MediaPresentationDescription(url, title, periods);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static MediaPresentationDescription create(String url, String manifest) {
        return create(url, new StringReader(manifest));
    }

    public static MediaPresentationDescription create(String url, byte[] manifest) {
        // The bytes are decoded with the platform default charset.
        return create(url, new InputStreamReader(new ByteArrayInputStream(manifest)));
    }
}
