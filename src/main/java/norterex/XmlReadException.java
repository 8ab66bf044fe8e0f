package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: an XML file could not be read or parsed.
 */
public class XmlReadException extends RuntimeException {
    public XmlReadException(@Nullable String message) {
        super(message);
    }
}
