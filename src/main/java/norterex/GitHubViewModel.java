package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of a repository's GitHub repositories: made for a view, it reads them from the
 * servers on the view's task runner into the collection (by head commit, as threads and as
 * branch-tree entries), with the comments on the commits asked for (newChanges) and on the pull
 * requests they head, those on file lines placed at their lines (through the commits' diffs where the server gives no line), which tells its provider. A server that can't be read is reported over the window.
 */
final class GitHubViewModel implements ViewModel {
    private final @NotNull GitHubCommentCollection collection;
    private final @NotNull UiContext uiContext;
    private final @NotNull Set<CommitId> commits;
    private final @NotNull SessionProvider sessions;

    GitHubViewModel(@NotNull GitHubCommentCollection collection, boolean background, @Nullable Set newChanges, @NotNull TaskRunner runner,
                    @NotNull ActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull UiContext uiContext,
                    @NotNull SessionProvider sessions) {
        this.collection = collection;
        this.sessions = sessions;
        this.uiContext = uiContext;
        this.commits = newChanges != null ? new HashSet<>(newChanges) : Set.of();
        // A view waiting for the pull requests goes before background refreshes.
        runner.submit(background ? 0 : 1, this::load);
    }

    private void load() {
        final Map<CommitId, PullRequestInfo> pullRequests = new HashMap<>();
        final Map<Object, PullRequestInfo> entries = new HashMap<>();
        final Set<CommentNode> threads = new LinkedHashSet<>();
        final List<RepoComment> comments = new ArrayList<>();
        final Map<GitHubRepoRef, String> accounts = new HashMap<>();
        for (HostingEntry entry : ((GitHubRepoData) collection.getProviderConfig()).getEntries()) {
            try {
                final PullRequestSession session = entry.connect().getSession();
                for (PullRequestEntry pullRequest : session.getPullRequests()) {
                    pullRequests.put(pullRequest.getCommitId(), pullRequest);
                    entries.put(entry.getRepoRef() + "#" + pullRequest.getNumber(), pullRequest);
                    threads.add(new GitHubPullRequestEntry(pullRequest, entry.getRepoRef(), collection.getProviderConfig().getRemotes().get(0)));
                    if (commits.contains(pullRequest.getCommitId())) {
                        comments.addAll(session.getPullRequestComments(pullRequest));
                    }
                }
                accounts.put(entry.getRepoRef(), entry.getLogin());
                for (CommitId commitId : commits) {
                    comments.addAll(session.getCommitComments(commitId));
                }
            } catch (GitException e) {
                ExceptionHandler.handle(e, false, uiContext);
            }
        }
        CommentMultiMap lineComments = null;
        try {
            lineComments = collection.collectComments(comments, accounts, collection.getRepoKey().getRepository(), sessions, collection.user);
        } catch (GitException e) {
            ExceptionHandler.handle(e, false, uiContext);
        }
        collection.setData(threads, entries, collection.groupComments(comments, accounts, collection.user), lineComments, collection.getCommentMap());
        collection.setPullRequests(pullRequests);
    }
}
