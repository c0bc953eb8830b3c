package y5;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The DOM parser factory used for the page XML files.
 */
public final class XmlFactories {
    private XmlFactories() {
    }

    /** The page files hold no document type declaration, so one is refused with its entities. */
    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Android's own parser takes no such feature; its entity references stay unexpanded.
            factory.setExpandEntityReferences(false);
        }
        return factory;
    }
}
