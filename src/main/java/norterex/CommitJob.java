package norterex;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit of the commit dialog: stages the files the user left checked and commits them, and no
 * other file staged (during a merge, or a cherry-pick or rebase that stopped, all that is staged:
 * git refuses a partial commit there), with the message and author of the commit data (or amends
 * the last commit) and, when asked, pushes the current branch to its upstream.
 */
final class CommitJob extends GitOperation {
    @NotNull
    private final List<RepoPath> files = new ArrayList<>();
    @NotNull
    private final CommitData commitData;
    private final boolean amend;
    private final boolean push;

    CommitJob(@NotNull FileSelection changes, @NotNull CommitData commitData, boolean amend, boolean push) {
        super(Assertions.notNull(changes.repository));
        for (Object entry : changes.entries) {
            files.add(((FileEntry) entry).getPath());
        }
        this.commitData = commitData;
        this.amend = amend;
        this.push = push;
    }

    @Nullable
    @Override
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
        // a file gone from the working tree (deleted, or the source of a rename) is committed by its path alone
        final List<RepoPath> present = files.stream().filter(file -> Files.exists(RepoPath.resolve(getRoot().getPath(), file), LinkOption.NOFOLLOW_LINKS)).toList();
        if (!present.isEmpty()) {
            env.getIndexOps().add(present, false, ctx.getProgressMonitor(), dialog);
        }
        DirectCommitJob.commit(getRoot(), commitData, amend, java.util.Set.of(RepositoryState2.MERGING, RepositoryState2.CHERRY_PICKING, RepositoryState2.REBASING)
            .contains(RepositoryJobHandler.getState(getRoot())) ? null : files, env, ctx, dialog);
        prompt.notifyChanged(getRoot(), "commit", true);
        if (push) {
            final String[] upstream = RepositoryJobHandler.getUpstream(getRoot());
            if (upstream == null) {
                throw new GitException("The current branch has no upstream.", "Use Push To to choose the remote branch.");
            }
            GitJob.run(new RepoContext(env), "push", upstream[0], "HEAD:refs/heads/" + upstream[1]);
        }
        return null;
    }
}
