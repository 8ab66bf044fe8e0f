package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RebaseTodoLine;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drop item "Move Commit": reorders the current branch so that the dragged commit comes directly
 * on top of the target commit (an interactive rebase that only moves one line).
 */
final class MoveCommitAction implements DropItem {
    @NotNull
    private final LogDragDropHandler owner;
    @NotNull
    private final Commit commit;
    @NotNull
    private final Commit target;
    private final boolean confirm;
    private final boolean immediate;
    @NotNull
    private final RepoRoot root;

    /**
     * @param confirm   whether the move wants a confirmation (when the option asks for one)
     * @param immediate whether the item is shown in the menu even when it is the only one
     */
    MoveCommitAction(@NotNull LogDragDropHandler owner, @NotNull Commit commit, @NotNull Commit target, boolean confirm,
                     boolean immediate, @NotNull RepoRoot root) {
        this.owner = owner;
        this.commit = commit;
        this.target = target;
        this.confirm = confirm;
        this.immediate = immediate;
        this.root = root;
    }

    @NotNull
    @Override
    public String getLabel() {
        return "Move Commit " + Commit.describe(commit) + " onto " + Commit.describe(target);
    }

    @NotNull
    @Override
    public String getDescription() {
        return getLabel();
    }

    @Override
    public boolean isPossible() {
        return !owner.getDropService().isBusy();
    }

    @Override
    public boolean isImmediate() {
        return immediate;
    }

    @Override
    public void execute() {
        if (confirm && LogDragDropHandler.moveCommitConfirmProp.get() && !owner.confirm(getLabel() + "?")) {
            return;
        }
        owner.getDropService().run("Move Commit", new MoveOperation(root, Assertions.notNull(commit.getCommitId()),
                Assertions.notNull(target.getCommitId()), Commit.isAncestorOf(commit, target)));
    }

    /** The rebase that moves the commit. */
    static final class MoveOperation extends GitOperation {
        private final CommitId commit;
        private final CommitId target;
        private final boolean targetBelow;

        MoveOperation(@NotNull GitEnvironment root, @NotNull CommitId commit, @NotNull CommitId target, boolean targetBelow) {
            super(root);
            this.commit = commit;
            this.target = target;
            this.targetBelow = targetBelow;
        }

        @Override
        @Nullable
        protected OperationResult execute(@NotNull Labelled labelled, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                          @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog,
                                          @NotNull CommitFilter filter) throws GitException {
            final Repository repository = env.getRepository().getRepository();
            ctx.getProgressMonitor().log("Move commit " + commit.getHash() + " onto " + target.getHash());
            try (Git git = Git.wrap(repository)) {
                // Below: rebase from the target, the commit's line goes first. Above: rebase from
                // the commit's parent, the commit's line goes after the target's.
                final ObjectId upstream = targetBelow
                        ? CommitIdConverter.toObjectId(target)
                        : repository.resolve(commit.getHash() + "^");
                if (upstream == null) {
                    throw new GitException("The root commit cannot be moved.");
                }
                final RebaseResult result = git.rebase().setUpstream(upstream).runInteractively(new RebaseCommand.InteractiveHandler() {
                    @Override
                    public void prepareSteps(List<RebaseTodoLine> steps) {
                        reorder(steps, commit, target, targetBelow);
                    }

                    @Override
                    public String modifyCommitMessage(String message) {
                        return message;
                    }
                }).call();
                if (!result.getStatus().isSuccessful()) {
                    throw new GitException("Moving the commit stopped: " + result.getStatus());
                }
            } catch (GitAPIException | IOException e) {
                throw new GitException(e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * Moves the commit's line of the rebase todo list: first when the target is below it, else
     * right after the target's line.
     */
    static void reorder(@NotNull List<RebaseTodoLine> steps, @NotNull CommitId commit, @NotNull CommitId target,
                        boolean targetBelow) {
        final RebaseTodoLine line = find(steps, commit);
        if (line == null) {
            return;
        }
        steps.remove(line);
        if (targetBelow) {
            steps.add(0, line);
        } else {
            final RebaseTodoLine targetLine = find(steps, target);
            steps.add(targetLine != null ? steps.indexOf(targetLine) + 1 : steps.size(), line);
        }
    }

    @Nullable
    private static RebaseTodoLine find(@NotNull List<RebaseTodoLine> steps, @NotNull CommitId id) {
        for (RebaseTodoLine step : steps) {
            final AbbreviatedObjectId stepId = step.getCommit();
            if (stepId != null && stepId.prefixCompare(CommitIdConverter.toObjectId(id)) == 0) {
                return step;
            }
        }
        return null;
    }
}
