package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the commit nodes of a log walk in the order they arrive.
 */
final class CommitCollector {

    private final List<Commit> commits = new ArrayList<>();

    void consume(@NotNull Commit commit) {
        commits.add(commit);
    }

    /** The nodes collected so far, as a read-only view. */
    @NotNull
    List<Commit> getCommits() {
        return Collections.unmodifiableList(commits);
    }
}
