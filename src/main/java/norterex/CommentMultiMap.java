package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The comment views of commits by commit and file, in the order they were added. The comments are
 * on the new (right) side of the diff.
 */
class CommentMultiMap {
    private final Map<CommitId, Map<RepoPath, List<CommentView>>> comments = new HashMap<>();

    public void add(@NotNull CommitId commitId, @NotNull RepoPath path, @NotNull CommentView comment) {
        comments.computeIfAbsent(commitId, k -> new HashMap<>()).computeIfAbsent(path, k -> new ArrayList<>())
                .add(comment);
    }

    public @NotNull List<CommentView> get(@NotNull CommitId commitId, @NotNull RepoPath path) {
        final Map<RepoPath, List<CommentView>> paths = comments.get(commitId);
        final List<CommentView> list = paths != null ? paths.get(path) : null;
        return list != null ? Collections.unmodifiableList(list) : Collections.emptyList();
    }

    public @NotNull Set<CommitId> getCommitIds() {
        return Collections.unmodifiableSet(comments.keySet());
    }

    public @NotNull Set<RepoPath> getPaths(@NotNull CommitId commitId) {
        final Map<RepoPath, List<CommentView>> paths = comments.get(commitId);
        return paths != null ? Collections.unmodifiableSet(paths.keySet()) : Collections.emptySet();
    }

    /** The comments of the file on the side; none on the left side. */
    public @NotNull List<CommentView> getComments(@NotNull CommitId commitId, @NotNull RepoPath path, @NotNull DiffSide side) {
        return side == DiffSide.LEFT ? Collections.emptyList() : get(commitId, path);
    }
}
