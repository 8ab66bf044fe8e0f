/*
 * Orders commit ids by their 40-digit lower-case hex text. Because all texts have equal length,
 * this matches the unsigned order of the id bytes.
 */
package norterex;

import java.util.Comparator;

/**
 * Orders commit ids by their hash text.
 */
public final class CommitIdOrder implements Comparator<CommitId> {
    public static final CommitIdOrder INSTANCE = new CommitIdOrder();

    private CommitIdOrder() {
    }

    @Override
    public int compare(CommitId first, CommitId second) {
        return first.getHash().compareTo(second.getHash());
    }
}
