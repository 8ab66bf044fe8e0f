package norterex;

import java.util.Comparator;

/**
 * Orders refs by their full names.
 */
public final class RefComparator {
    public static final Comparator<RefName> INSTANCE = Comparator.comparing(RefName::getName);

    private RefComparator() {
    }
}
