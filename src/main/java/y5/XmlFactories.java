package y5;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The DOM parser factory used for the page XML files.
 */
public final class XmlFactories {
    private XmlFactories() {
    }

    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        return DocumentBuilderFactory.newInstance();
    }
}
