package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bisect marks of a repository: which commits git's {@code refs/bisect/} refs call bad, good
 * or skipped.
 */
final class BisectRefs {

    private static final String PREFIX = "refs/bisect/";

    /** The bisect mark of a commit. */
    enum Term implements Marker {
        BAD, GOOD, SKIP
    }

    private final Map<CommitId, Term> terms;

    private BisectRefs(@NotNull Map<CommitId, Term> terms) {
        this.terms = terms;
    }

    /**
     * Reads the bisect refs from the refs the log is built from. A bad mark wins over good and
     * skip marks of the same commit.
     */
    @NotNull
    static BisectRefs create(@NotNull MergeHeads bisectHead, @NotNull CacheHandle cache, @NotNull RefDatabase refs,
                             @NotNull RepoConfig repoConfig) throws ScanException {
        final Map<CommitId, Term> terms = of(refs).terms;
        final CommitId bad = refs.getCommit(bisectHead.getRevision());
        if (bad != null) {
            terms.put(bad, Term.BAD);
        }
        return new BisectRefs(terms);
    }

    /**
     * The good and skip marks of the given refs, and the bad mark of {@code refs/bisect/bad}.
     */
    @NotNull
    static BisectRefs of(@NotNull RefDatabase refs) {
        final Map<CommitId, Term> terms = new HashMap<>();
        for (RefName ref : refs.getRefs()) {
            final String name = ref.getFullName();
            final CommitId id = refs.getCommit(ref);
            if (!name.startsWith(PREFIX) || id == null) {
                continue;
            }
            final String term = name.substring(PREFIX.length());
            if (term.equals("bad")) {
                terms.put(id, Term.BAD);
            } else if (term.startsWith("good")) {
                terms.putIfAbsent(id, Term.GOOD);
            } else if (term.startsWith("skip")) {
                terms.putIfAbsent(id, Term.SKIP);
            }
        }
        return new BisectRefs(terms);
    }

    /** The commits that carry a bisect mark; a log keeps them as extra commits. */
    @NotNull
    Set<CommitId> getBranchMarks() {
        return new HashSet<>(terms.keySet());
    }

    /** The marks when no bisect is in progress: no commit has one. */
    @NotNull
    static BisectRefs empty() {
        return new BisectRefs(new HashMap<>());
    }

    /** Null for a commit without a bisect mark. */
    @Nullable
    Marker lookup(@NotNull CommitId commitId) {
        return terms.get(commitId);
    }
}
