/*
 * Element that XmlReader creates when a node has child elements; getChildren wraps the inherited
 * child list in a read-only view that still shows children added later.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An XML element that has child elements.
 */
public final class XmlContainer extends XmlElement {
    XmlContainer(@NotNull String tag, @NotNull Map<String, String> attributes) {
        super(tag, attributes);
    }

    @NotNull
    public List<XmlElement> getChildren() {
        return Collections.unmodifiableList(children);
    }
}
