package norterex;

import java.util.Comparator;

/**
 * Orders commit ids by their hexadecimal names.
 */
final class CommitIdComparator implements Comparator<CommitId> {
    static final CommitIdComparator INSTANCE = new CommitIdComparator();

    @Override
    public int compare(CommitId id1, CommitId id2) {
        return id1.getName().compareTo(id2.getName());
    }
}
