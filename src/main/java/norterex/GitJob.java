package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git work of a branch, remote or submodule command of a repository window, run as a
 * background job on one repository with the git operations of {@link RepoContext}. What it returns
 * (e.g. the output of a listing) is shown to the user when the job is done.
 */
@FunctionalInterface
interface GitJob {

    /**
     * Runs on the job's thread; returns the text to show afterwards, or null for none.
     */
    @Nullable
    String run(@NotNull RepoContext git, @NotNull ClientEnvironment env) throws GitException;

    /**
     * Starts the job on the root in the background; a failure, or the text the job returns, is
     * shown over the window afterwards.
     */
    @NotNull
    static CompletableFuture<OperationResult> submit(@NotNull JobRunner runner, @NotNull UiContext ui, @NotNull GitEnvironment root,
                                                     @NotNull String title, @NotNull GitJob job) {
        return report(runner.submit(operation(root, title, job), new JobOptions(title)), ui);
    }

    /** Shows over the window, once the job is done, its failure or the result it returns; returns the future. */
    @NotNull
    static CompletableFuture<OperationResult> report(@NotNull CompletableFuture<OperationResult> future, @NotNull UiContext ui) {
        future.whenComplete((result, failure) -> {
            if (!ApplicationThread.isActive()) {
                return;
            }
            if (failure != null) {
                ApplicationThread.invokeLater(() -> ExceptionHandler.handle(failure.getCause() != null ? failure.getCause() : failure, false, ui));
            } else if (result != null) {
                ApplicationThread.invokeLater(() -> result.show(ui));
            }
        });
        return future;
    }

    /**
     * The job as an operation for a job runner or task group; the text it returns is shown in a
     * message over the window. The window reads the repository again afterwards, also when the job
     * failed.
     */
    @NotNull
    static GitOperation operation(@NotNull GitEnvironment root, @NotNull String title, @NotNull GitJob job) {
        return new GitOperation(root) {
            @Override
            protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                                        @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
                final RepoContext git = new RepoContext(env);
                final String text;
                try {
                    text = job.run(git, env);
                } finally {
                    prompt.notifyChanged(env.getRepository(), title, true);
                }
                return text == null ? null : parent -> MessageDialogs.show("sg" + title.replace(" ", ""), title, text.isEmpty() ? "(none)" : text, null, true,
                        (UiContext) parent);
            }
        };
    }

    /**
     * Runs "git command args..." and returns its standard output; a failing git fails the job.
     */
    @NotNull
    static String output(@NotNull RepoContext git, @NotNull String command, @NotNull String... args) {
        final List<String> lines = new ArrayList<>();
        git.run(command, List.of(args), new CommandResult(new ProcessOutputHandler(ProgressMonitor2.SILENT) {
            @Override
            public void filterLine(@NotNull String line) {
                lines.add(line);
            }
        }, null), false, null, null, null);
        return String.join("\n", lines);
    }

    /**
     * Runs "git command args..." with its messages going to the job's log.
     */
    static void run(@NotNull RepoContext git, @NotNull String command, @NotNull String... args) {
        git.run(command, List.of(args), ProgressMonitor2.DEFAULT);
    }
}
