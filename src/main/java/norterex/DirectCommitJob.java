package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits what is staged in a changeset's repository with the message and author of the commit
 * data ("git commit", through {@link CommitCommand}); the message then goes into the repository's
 * message history.
 */
final class DirectCommitJob extends GitOperation {
    @NotNull
    private final CommitData commitData;

    DirectCommitJob(@NotNull Changeset changeset, @NotNull CommitData commitData) {
        super(changeset.root());
        this.commitData = commitData;
    }

    @Nullable
    @Override
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
        commit(getRoot(), commitData, false, null, env, ctx, dialog);
        prompt.notifyChanged(getRoot(), "commit", true);
        return null;
    }

    /**
     * Commits what is staged in root, or only the files when they are not null (amends the last
     * commit when asked), with the data's message and author (the configured one when it has none).
     */
    static void commit(@NotNull GitEnvironment root, @NotNull CommitData commitData, boolean amend, @Nullable List<RepoPath> only,
                       @NotNull ClientEnvironment env, @NotNull OperationContext ctx, @NotNull ProgressDialog dialog) throws GitException {
        final String message = Objects.requireNonNullElse(commitData.getMessage(), "");
        final Identity author = commitData.getAuthor();
        env.getCommitter().commit(message, amend, false, false, false, false, author != null ? author.getName() + " <" + author.getEmail() + ">" : null,
                only == null ? null : only.stream().map(RepoPath::getPath).toList(), ctx.getProgressMonitor(), dialog);
        if (commitData instanceof PendingCommit pending && pending.notes != null) {
            pending.notes.setNote(root, message);
            pending.notes.setNote(root, null);
        }
    }
}
