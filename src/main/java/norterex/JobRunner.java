package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@link GitOperation}s: for each job it opens a {@link ClientEnvironment} on the job's root,
 * calls the job and closes the environment again. Jobs run one after another on the executor.
 */
public class JobRunner {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.jobs");

    @NotNull
    private final ClientFactory clients;
    @NotNull
    private final Executor executor;
    @NotNull
    private final PromptPolicy prompt;
    @NotNull
    private final ProgressMonitor2 feedback;
    @Nullable
    private Options options;
    @Nullable
    private RepositoryRef repositoryRef;

    /**
     * The options and the repository record of the window whose jobs run here, which the window's
     * views running their jobs here read (the commit message panel); set by the window.
     */
    public void setWindow(@NotNull Options options, @NotNull RepositoryRef repositoryRef) {
        this.options = options;
        this.repositoryRef = repositoryRef;
    }

    @NotNull
    public Options getOptions() {
        return Assertions.notNull(options);
    }

    @NotNull
    public RepositoryRef getRepositoryRef() {
        return Assertions.notNull(repositoryRef);
    }

    /** Opens the repositories the jobs run on. */
    @NotNull
    public ClientFactory getClients() {
        return clients;
    }

    /** prompt is told what the jobs changed, feedback gets their messages. */
    public JobRunner(@NotNull ClientFactory clients, @NotNull Executor executor, @NotNull PromptPolicy prompt,
                     @NotNull ProgressMonitor2 feedback) {
        this.clients = clients;
        this.executor = executor;
        this.prompt = prompt;
        this.feedback = feedback;
    }

    /** Starts the job in the background; the future fails with the job's {@link GitException}. */
    @NotNull
    public CompletableFuture<OperationResult> submit(@NotNull GitOperation operation, @NotNull JobOptions options) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return execute(operation, options, ProgressDialog.HIDDEN, CommitFilter.DEFAULT);
            } catch (GitException e) {
                LOG.warn("Job " + options + " failed: " + e.getMessage());
                throw new CompletionException(e);
            }
        }, executor);
    }

    /** Same as {@link #submit}, for callers that don't wait for the job; a failure is shown in an error dialog. */
    public void run(@NotNull GitOperation operation, @NotNull JobOptions options) {
        GitJob.report(submit(operation, options), new UiContext() {
        });
    }

    /** Runs the job on the calling thread and returns what it still has to show. */
    @Nullable
    public OperationResult execute(@NotNull GitOperation operation, @NotNull JobOptions options,
                                   @NotNull ProgressDialog dialog, @NotNull CommitFilter cancel) throws GitException {
        final GitEnvironment root = operation.getRoot();
        LOG.info("Job " + options + " on " + root.getPath());
        dialog.setText(options.getName());
        final Labelled target = new Labelled() {
            @NotNull
            @Override
            public GitEnvironment getRepoItem() {
                return root;
            }

            @Override
            public String toString() {
                return root.getPath().toString();
            }
        };
        try (ClientEnvironment env = clients.createClientEnvironment(root)) {
            return operation.execute(target, env, () -> feedback, prompt, dialog, cancel);
        }
    }

    /**
     * Runs job at once, or, on a detached HEAD (unlinked), after the user confirmed that the
     * commit is made on no branch.
     */
    public static void runIfAllowed(boolean unlinked, @NotNull UiContext uiContext, @NotNull Runnable job) {
        if (unlinked && !MessageDialogs.confirm("commit.detached", "Commit", "HEAD is detached: the commit will be on no branch.",
                "Check out a branch first to keep it on that branch.", "Commit", false, uiContext)) {
            return;
        }
        job.run();
    }

    /**
     * Commits what is staged in root with the request's message (amends the last commit when
     * asked) in the background; the draft goes to the history, or becomes the message of the
     * commit a rebase splits. onFinished runs on the UI thread after the job, failed or not; a
     * failure is shown.
     */
    public void run(@NotNull RepoRoot root, @NotNull Request request, boolean amend, @NotNull Runnable onFinished) {
        final CommitFilesJob job = new CommitFilesJob(root, List.of(), Assertions.notNull(request.message), amend, request.notes,
                request.allowEmpty);
        submit(job, new JobOptions("Commit")).whenComplete((result, failure) -> {
            if (failure == null && request.notes != null && request.rebaseMessage != null) {
                request.notes.setNote(root, request.rebaseMessage);
            }
            ApplicationThread.invokeLater(() -> {
                if (failure != null) {
                    ExceptionHandler.handle(failure.getCause() != null ? failure.getCause() : failure, false, new UiContext() {
                    });
                }
                onFinished.run();
            });
        });
    }
}
