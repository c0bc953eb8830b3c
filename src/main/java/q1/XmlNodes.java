package q1;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lookups in a parsed XML document: child elements by name and attribute values.
 */
public final class XmlNodes {
    private XmlNodes() {
    }

    /** The first child element of parent with the given name, or null. */
    public static Node findChild(Node parent, String name) {
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    /** The child elements of parent with the given name, in document order. */
    public static List<Node> getChildren(Node parent, String name) {
        List<Node> result = new ArrayList<Node>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                result.add(n);
            }
        }
        return result;
    }

    /** The value of the element's attribute, or "" when it has none of that name. */
    public static String getAttribute(Node element, String name) {
        return ((Element) element).getAttribute(name);
    }
}
