package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State of a git attribute on a path: set (attr), unset (-attr), unspecified (!attr) or a value
 * (attr=value).
 */
final class AttributeValue {
    static final AttributeValue SET = new AttributeValue(null);
    static final AttributeValue UNSET = new AttributeValue(null);
    static final AttributeValue UNSPECIFIED = new AttributeValue(null);

    private final String text;

    private AttributeValue(@Nullable String text) {
        this.text = text;
    }

    @NotNull
    static AttributeValue of(@NotNull String text) {
        return new AttributeValue(text);
    }

    /** The value of attr=value, else null. */
    @Nullable
    String getText() {
        return text;
    }

    @Override
    public String toString() {
        return this == SET ? "set" : this == UNSET ? "unset" : this == UNSPECIFIED ? "unspecified" : text;
    }
}
