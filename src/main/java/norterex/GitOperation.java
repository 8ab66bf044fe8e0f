package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job on one repository that the job runner starts in the background: the runner opens a
 * {@link ClientEnvironment} for the root and calls {@link #execute}.
 */
public abstract class GitOperation {
    protected static final Logger2 log = LogFactory.getLogger("norterex.operation");

    @NotNull
    private final GitEnvironment root;

    protected GitOperation(@NotNull GitEnvironment root) {
        this.root = root;
    }

    /** The repository root the job runs on. */
    @NotNull
    public GitEnvironment getRoot() {
        return root;
    }

    /**
     * Does the job; target names what it runs on, prompt is told about what changed. The result,
     * when not null, is shown to the user afterwards.
     */
    @Nullable
    protected abstract OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                               @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                               @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException;
}
