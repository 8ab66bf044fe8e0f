package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of an XML document: its name (the "name" attribute, else the tag), its type (the
 * "type" attribute), its attributes and child elements.
 */
public class XmlElement extends XmlNode {
    private final String tag;
    private final Map<String, String> attributes;
    final List<XmlElement> children = new ArrayList<>();

    XmlElement(@NotNull String tag, @NotNull Map<String, String> attributes) {
        this.tag = tag;
        this.attributes = attributes;
    }

    @NotNull
    public String getName() {
        final String name = attributes.get("name");
        return name != null ? name : tag;
    }

    @Nullable
    public String getType() {
        return attributes.get("type");
    }

    @Nullable
    public String getAttribute(@NotNull String name) {
        return attributes.get(name);
    }

    @NotNull
    public Iterator<XmlElement> childIterator() {
        return children.iterator();
    }
}
