/*
 * Wraps an XmlPullParser with helpers that read attributes of the current tag and test the current
 * event. Parser exceptions become false or a default value instead of being thrown. Callers move
 * the parser themselves, through advance or through the exposed parser field, then query it.
 * Attribute lookups use no namespace.
 */
package com.normetor.ottfs.offline.utils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlReader {
    public static XmlPullParserFactory factory;
    public final XmlPullParser xmlPullParser;

    public XmlReader(XmlPullParser xmlPullParser) {
        this.xmlPullParser = xmlPullParser;
    }

    /**
     * Errors are ignored, so a caller cannot tell end of document or a failure from success except
     * by checking the event afterwards.
     */
    public final void advance() {
        try {
            this.xmlPullParser.next();
        } catch (IOException | XmlPullParserException ignored) {
        }
    }

    public final long getLongAttribute(long defaultValue, String name) {
        String attributeValue = this.xmlPullParser.getAttributeValue(null, name);
        if (attributeValue == null) {
            return defaultValue;
        }
        // The default applies only when the attribute is absent; non-numeric text such as "abc"
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(attributeValue);
    }

    public final String getAttribute(String name) {
        return this.xmlPullParser.getAttributeValue(null, name);
    }

    public final String getAttributeOrDefault(String name, String defaultValue) {
        String attributeValue = this.xmlPullParser.getAttributeValue(null, name);
        if (attributeValue == null) {
            return defaultValue;
        }
        return attributeValue;
    }

    public final boolean isEndTag(String name) {
        XmlPullParser xmlPullParser = this.xmlPullParser;
        try {
            // 3 is XmlPullParser.END_TAG.
            return xmlPullParser.getEventType() == 3 && xmlPullParser.getName().equals(name);
        } catch (XmlPullParserException ignored) {
            return false;
        }
    }

    public final boolean isText() {
        try {
            // 4 is XmlPullParser.TEXT.
            return this.xmlPullParser.getEventType() == 4;
        } catch (XmlPullParserException ignored) {
            return false;
        }
    }

    public final boolean isStartTag(String name) {
        XmlPullParser xmlPullParser = this.xmlPullParser;
        try {
            // 2 is XmlPullParser.START_TAG.
            return xmlPullParser.getEventType() == 2 && xmlPullParser.getName().equals(name);
        } catch (XmlPullParserException ignored) {
            return false;
        }
    }
}
