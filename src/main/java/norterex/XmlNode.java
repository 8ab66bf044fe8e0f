package norterex;

/**
 * A node of an XML document read by {@link XmlReader}: an element, or an element with children
 * ({@link XmlContainer}).
 */
public abstract class XmlNode {
}
