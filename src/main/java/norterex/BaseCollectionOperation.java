package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job on a collection of files of one repository: {@link #perform} gets their repository paths.
 */
public abstract class BaseCollectionOperation extends GitOperation {
    protected static final Logger2 LOG = log;

    @NotNull
    private final List<RepoPath> paths = new ArrayList<>();

    /** items are the {@link RepoPathItem}s of the files, all of the first item's repository. */
    protected BaseCollectionOperation(@NotNull Collection<?> items) {
        super(((RepoPathItem) items.iterator().next()).getRepo());
        for (Object item : items) {
            paths.add(((RepoPathItem) item).getPath());
        }
    }

    @Nullable
    @Override
    protected final OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                            @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                            @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
        return perform(new ArrayList<>(paths), env, ctx, prompt, dialog, filter);
    }

    /** Does the job on the files; list holds their {@link RepoPath}s. */
    @Nullable
    protected abstract OperationResult perform(List list, ClientEnvironment env, OperationContext ctx,
                                               PromptPolicy prompt, ProgressDialog dialog, CommitFilter filter) throws GitException;
}
