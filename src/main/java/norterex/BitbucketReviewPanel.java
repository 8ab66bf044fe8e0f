package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of a repository's Bitbucket repositories (Cloud or Server): made for a view, it
 * reads them, with the comments on the commits asked for (pinned), from the server on the view's
 * task runner into the model, which tells its provider. A
 * server that can't be read is reported over the window.
 */
final class BitbucketReviewPanel implements ViewModel {
    private final @NotNull HostingConfiguration model;
    private final @NotNull UiContext context;
    private final @NotNull Set<CommitId> commits;
    private final @NotNull SessionProvider sessions;

    BitbucketReviewPanel(@NotNull HostingConfiguration model, boolean hasAccess, @Nullable Set pinned, @NotNull TaskRunner runner,
                         @NotNull ActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull UiContext context,
                         @NotNull SessionProvider sessions) {
        this.model = model;
        this.sessions = sessions;
        this.context = context;
        this.commits = pinned != null ? new HashSet<>(pinned) : Set.of();
        runner.submit(0, this::load);
    }

    private void load() {
        try (Repository git = RepoConfig.openRepository(model.getRepoKey().getRepository().getPath(), FS.DETECTED)) {
            BitbucketPullRequests.load(model, git, commits, sessions);
        } catch (IOException e) {
            ExceptionHandler.handle(new GitException(e), false, context);
        } catch (GitException e) {
            ExceptionHandler.handle(e, false, context);
        }
    }
}
