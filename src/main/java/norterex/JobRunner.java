package norterex;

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

    /** Same as {@link #submit}, for callers that don't wait for the job. */
    public void run(@NotNull GitOperation operation, @NotNull JobOptions options) {
        submit(operation, options);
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
}
