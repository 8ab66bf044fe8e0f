package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The comment views of commits by commit and file, in the order they were added.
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
}
