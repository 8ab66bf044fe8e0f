/*
 * An immutable, non-null pair of an attribute's name and value, the unit that AttributeCollector
 * implementations receive and match by name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One attribute assignment of a .gitattributes line.
 */
final class AttributeEntry {
    private final String name;
    private final AttributeValue value;

    AttributeEntry(@NotNull String name, @NotNull AttributeValue value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    String getName() {
        return name;
    }

    @NotNull
    AttributeValue getValue() {
        return value;
    }
}
