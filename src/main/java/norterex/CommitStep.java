package norterex;

import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One step of a multi-step job (e.g. one commit of a revert) on a repository root: made before
 * the step changes the repository, executed after it to check the index for conflicts and to
 * report the changed root.
 */
public final class CommitStep {
    @NotNull
    private final GitEnvironment root;
    private final boolean amend;
    @Nullable
    private final String message;
    @NotNull
    private final ProgressMonitor2 progress;
    @NotNull
    private final RepoContext context;

    private CommitStep(@NotNull GitEnvironment root, boolean amend, @Nullable String message,
                       @NotNull ProgressMonitor2 progress, @NotNull RepoContext context) {
        this.root = root;
        this.amend = amend;
        this.message = message;
        this.progress = progress;
        this.context = context;
    }

    @NotNull
    public static CommitStep create(@NotNull GitEnvironment root, boolean amend, @Nullable String message,
                                    @NotNull ProgressMonitor2 progress, @NotNull RepoContext context) {
        return new CommitStep(root, amend, message, progress, context);
    }

    /**
     * Finishes the step: with {@link ConflictPolicy#off} conflicts in the index fail it with a
     * {@link StepException}, with {@link ConflictPolicy#on} they are only reported. The prompt is
     * then told that the files (null: the whole root) changed.
     */
    public static void execute(@NotNull CommitStep step, @Nullable Object files, boolean refresh, @NotNull ConflictPolicy policy,
                               @NotNull ProgressMonitor2 feedback, @NotNull PromptPolicy prompt,
                               @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        if (filter.isCancelled()) {
            return;
        }
        if (hasConflicts(step.root)) {
            if (policy == ConflictPolicy.off) {
                throw new StepException((step.amend ? "Amending" : "Committing") + " is not possible while files have conflicts.");
            }
            step.progress.onConflict();
            feedback.onConflict();
        }
        prompt.notifyChanged(files != null ? files : step.root, ChangeKind.CHANGED, refresh);
    }

    @SneakyThrows(IOException.class)
    private static boolean hasConflicts(@NotNull GitEnvironment root) {
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build()) {
            return !repository.isBare() && repository.readDirCache().hasUnmergedPaths();
        }
    }
}
