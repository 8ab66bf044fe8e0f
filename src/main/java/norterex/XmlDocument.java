package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An XML document read by {@link XmlReader}.
 */
public final class XmlDocument {
    private final XmlNode root;

    XmlDocument(@NotNull XmlNode root) {
        this.root = root;
    }

    @NotNull
    public XmlNode getRoot() {
        return root;
    }
}
