/*
 * Keeps the scheme and value of a DASH Role, built by create from the current XML element.
 */
package com.normetor.ottfs.offline.dash;

import com.normetor.ottfs.offline.utils.XmlReader;

/**
 * The Role of an AdaptationSet, e.g. schemeIdUri "urn:mpeg:dash:role:2011", value "main".
 */
public class Role {
    public final String schemeIdUri;
    public final String value;

    public Role(String schemeIdUri, String value) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
    }

    /**
     * A missing attribute becomes an empty string, so neither field is null when the Role is built
     * here.
     */
    public static Role create(XmlReader xmlReader) {
        return new Role(xmlReader.getAttributeOrDefault("schemeIdUri", ""), xmlReader.getAttributeOrDefault("value", ""));
    }
}
