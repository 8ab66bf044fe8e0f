package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comment threads of the file lines, by commit and file.
 */
public final class ReviewThreads {
    private final Map<CommitId, Map<RepoPath, List<ThreadComment>>> threads = new LinkedHashMap<>();

    /** The commits that have threads. */
    public @NotNull Set<CommitId> getLines() {
        return Collections.unmodifiableSet(threads.keySet());
    }

    public @NotNull Set<RepoPath> getPaths(@NotNull CommitId commitId) {
        final Map<RepoPath, List<ThreadComment>> paths = threads.get(commitId);
        return paths != null ? Collections.unmodifiableSet(paths.keySet()) : Collections.emptySet();
    }

    public @NotNull List<ThreadComment> getThreads(@NotNull CommitId commitId, @NotNull RepoPath path) {
        final List<ThreadComment> list = getThreads(commitId, path, false);
        return list != null ? Collections.unmodifiableList(list) : Collections.emptyList();
    }

    /**
     * The modifiable list of the file's comments; with create, an empty one is added when there is none.
     */
    public @Nullable List<ThreadComment> getThreads(@NotNull CommitId commitId, @NotNull RepoPath path, boolean create) {
        if (!create) {
            final Map<RepoPath, List<ThreadComment>> paths = threads.get(commitId);
            return paths != null ? paths.get(path) : null;
        }
        return threads.computeIfAbsent(commitId, id -> new HashMap<>()).computeIfAbsent(path, p -> new ArrayList<>());
    }
}
