/*
 * Offers a drop item that moves the dragged top commits of the current branch onto a target
 * commit. execute hands a MoveOperation, named by getLabel, to the drop service. The operation
 * first walks first parents down from HEAD to check that the commits are exactly the topmost ones.
 * It then hard-resets the branch to the target and cherry-picks the commits back, oldest first. A
 * failing step ends in a GitException.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.CherryPickResult;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drop item "Move Commits": moves the dragged commits, which must be the top commits of the
 * current branch, onto the target commit: the branch is set to the target and the commits are
 * applied there again, oldest first.
 */
final class MoveCommitsAction implements DropItem {
    /**
     * Commits as dragged: execute turns them into ids for the operation, and getLabel only looks
     * at how many there are.
     */
    @NotNull
    private final List commits;
    @NotNull
    private final Commit target;
    @NotNull
    private final LogGraphCache cache;
    @NotNull
    private final DropService dropService;

    MoveCommitsAction(@NotNull List commits, @NotNull Commit target, @NotNull LogGraphCache cache,
                      @NotNull GitCommandFactory commandFactory, @NotNull DropService dropService) {
        this.commits = commits;
        this.target = target;
        this.cache = cache;
        this.dropService = dropService;
    }

    @NotNull
    @Override
    public String getLabel() {
        // One commit gives "Move Commit to", two or more give "Move Commits to"; the same text
        // names the job in execute.
        return (commits.size() == 1 ? "Move Commit to " : "Move Commits to ") + Commit.describe(target);
    }

    @NotNull
    @Override
    public String getDescription() {
        return getLabel();
    }

    @Override
    public boolean isPossible() {
        // Offered only while the drop service runs nothing else.
        return !dropService.isBusy();
    }

    @Override
    public boolean isImmediate() {
        return true;
    }

    @Override
    public void execute() {
        dropService.run(getLabel(), new MoveOperation(cache.getRepository(), Commit.toCommitIdList(commits),
                Assertions.notNull(target.getCommitId())));
    }

    /** Resets the branch to the target and applies the commits again. */
    static final class MoveOperation extends GitOperation {
        private final List commits;
        private final CommitId target;

        MoveOperation(@NotNull GitEnvironment root, @NotNull List commits, @NotNull CommitId target) {
            super(root);
            this.commits = commits;
            this.target = target;
        }

        @Override
        @Nullable
        protected OperationResult execute(@NotNull Labelled labelled, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                          @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog,
                                          @NotNull CommitFilter filter) throws GitException {
            final Repository repository = env.getRepository().getRepository();
            try (Git git = Git.wrap(repository); RevWalk walk = new RevWalk(repository)) {
                // The commits must be the top commits of HEAD: walk down from HEAD over them.
                final List<RevCommit> moved = new ArrayList<>();
                // Example: with commits {C3, C2} and HEAD C3 -> C2 -> C1, the loop prepends C3
                // then C2, giving [C2, C3], and stops at two. A commit outside the set, or a root
                // commit reached on the way, throws before anything is reset.
                RevCommit current = walk.parseCommit(repository.resolve("HEAD"));
                while (moved.size() < commits.size()) {
                    if (!commits.contains(CommitIdConverter.toCommitId(current)) || current.getParentCount() == 0) {
                        throw new GitException("Only the top commits of the current branch can be moved.");
                    }
                    moved.add(0, current);
                    current = walk.parseCommit(current.getParent(0));
                }
                ctx.getProgressMonitor().log("Move " + moved.size() + " commit(s) onto " + target.getHash());
                // The hard reset also drops uncommitted working-tree changes. After it, a failed
                // pick leaves the branch at the target with only the commits picked so far.
                git.reset().setMode(ResetCommand.ResetType.HARD).setRef(target.getHash()).call();
                for (RevCommit commit : moved) {
                    // Picking oldest first puts each commit on top of the copy of its former
                    // parent.
                    final CherryPickResult result = git.cherryPick().include(ObjectId.fromString(commit.name())).call();
                    if (result.getStatus() != CherryPickResult.CherryPickStatus.OK) {
                        throw new GitException("Moving " + commit.name() + " stopped: " + result.getStatus());
                    }
                }
            } catch (GitAPIException | IOException e) {
                // JGit and I/O errors are wrapped so that callers deal with GitException only.
                throw new GitException(e.getMessage(), e);
            }
            return null;
        }
    }
}
