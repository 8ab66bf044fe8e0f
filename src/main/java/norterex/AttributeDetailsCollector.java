package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the filter attribute of a path: its state, the filter's name, and whether one is set.
 */
class AttributeDetailsCollector implements AttributeCollector {
    private AttributeValue value;

    @Nullable
    AttributeValue getValue() {
        return value;
    }

    /** The name of the filter (filter=name), or null. */
    @Nullable
    String getSource() {
        return value != null ? value.getText() : null;
    }

    boolean isSet() {
        return getSource() != null;
    }

    @Override
    public boolean accept(AttributeEntry attribute) {
        if (!"filter".equals(attribute.getName()))
            return true;
        value = attribute.getValue();
        return false;
    }
}
