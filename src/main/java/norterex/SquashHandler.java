package norterex;

import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Squash (with the modifier key): joins the commits at once, with their messages one after
 * another. Squash joins the last commit into its parent; Squash All joins all commits of the current
 * branch that its upstream does not have yet.
 */
final class SquashHandler extends RepositoryJobHandler {
    private final boolean all;

    SquashHandler(boolean all, @NotNull PreferenceStore preferences, @NotNull AppEnvironment env, @NotNull ActionContext context,
                  @NotNull ActionContext context2, @NotNull NotesStore notes) {
        super(context);
        this.all = all;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return canSquash(repository);
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        squash(context, repository, all, null);
    }

    static boolean canSquash(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && scannedBranch(repository) != null && repository.getLayout() == RepositoryState2.NORMAL;
    }

    /**
     * Joins the commits after the base (the parent of HEAD's parent, or with all the merge base of
     * the upstream) into one commit; a null message takes the messages of the joined commits, a
     * given one is put before them.
     */
    @NotNull
    static CompletableFuture<OperationResult> squash(@NotNull ActionContext context, @NotNull GitEnvironment root, boolean all, @Nullable String message) {
        return GitJob.submit(context.getJobRunner(), context.getUiContext(), root, all ? "Squash All" : "Squash", (git, env) -> {
            final String base = all ? GitJob.output(git, "merge-base", "HEAD", "@{upstream}") : GitJob.output(git, "rev-parse", "HEAD~2");
            final String count = GitJob.output(git, "rev-list", "--count", "--first-parent", base + "..HEAD");
            if (Integer.parseInt(count.trim()) < 2) {
                throw new GitException("There is nothing to squash.", "At least two commits are needed.");
            }
            if (!git.isIndexClean()) {
                throw new GitException("There are staged changes.", "Commit or unstage them first.");
            }
            final String messages = GitJob.output(git, "log", "--reverse", "--format=%B", base + "..HEAD").strip();
            GitJob.run(git, "reset", "--soft", base);
            git.commit(message == null || message.isBlank() ? messages : message.strip() + "\n\n" + messages, null, ProgressMonitor2.DEFAULT,
                    PasswordProvider.DEFAULT);
            return null;
        });
    }
}
