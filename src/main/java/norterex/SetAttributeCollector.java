package norterex;

/**
 * Finds out whether the lockable attribute (Git LFS) is set on a path.
 */
class SetAttributeCollector implements AttributeCollector {
    private boolean set;

    boolean isSet() {
        return set;
    }

    @Override
    public boolean accept(AttributeEntry attribute) {
        if (!"lockable".equals(attribute.getName()))
            return true;
        set = attribute.getValue() == AttributeValue.SET;
        return false;
    }
}
