/*
 * Parses an XML file into a tree of XmlElement objects held by an XmlDocument. read sets up the
 * JDK DOM parser and hands the document element to toElement, which rebuilds each element
 * recursively and drops text, comments and other non-element nodes. Every parse, read or
 * configuration error ends as one unchecked XmlReadException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads an XML file (with the JDK's parser) into {@link XmlElement}s; elements with child
 * elements become {@link XmlContainer}s.
 */
public final class XmlReader {
    private XmlReader() {
    }

    /** Throws {@link XmlReadException} when the file cannot be read or parsed. */
    @NotNull
    public static XmlDocument read(@NotNull Path file) {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Secure processing is switched on before the builder is made; if the factory rejects
            // the feature, its ParserConfigurationException ends in the same XmlReadException.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return new XmlDocument(toElement(factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement()));
        } catch (IOException | SAXException | ParserConfigurationException ex) {
            // The path prefixes the parser's message, so each failure names the file; an exception
            // without a message gives "path: null".
            throw new XmlReadException(file + ": " + ex.getMessage());
        }
    }

    @NotNull
    private static XmlElement toElement(@NotNull Element element) {
        final Map<String, String> attributes = new LinkedHashMap<>();
        final NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        // A first pass only picks the class: a single element child among text or comments makes a
        // container. For <a x="1"><b/>hi</a> the result is container a with attributes {x=1} and
        // one child b, and the text hi is lost.
        boolean hasChildren = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            hasChildren |= child instanceof Element;
        }
        final XmlElement result = hasChildren ? new XmlContainer(element.getTagName(), attributes) : new XmlElement(element.getTagName(), attributes);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element childElement) {
                result.children.add(toElement(childElement));
            }
        }
        return result;
    }
}
