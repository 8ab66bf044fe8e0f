package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppEnvironment;

/**
 * Resolve Conflicts: when the current branch of the selected repository has fallen behind the
 * branch it tracks, merges the tracked branch into it through the {@link MergeController} (which
 * asks how: fast-forward, merge commit or into the working tree); otherwise says there is
 * nothing to merge.
 */
final class ResolveConflictsAction extends SelectionAction {
    private final MergeController mergeController;

    ResolveConflictsAction(@NotNull MergeController mergeController, @NotNull ItemSelectionModel model, @NotNull AppEnvironment env,
                           @NotNull LogEntry logEntry, @NotNull ActionContext context2, @NotNull NotesStore notes, @NotNull ActionContext ctx,
                           @NotNull TaskGroup taskGroup) {
        super(model, ctx);
        this.mergeController = mergeController;
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return model.getSingleItem() != null && model.getSingleItem().hasWorkTree();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final ScannedRepo repo = model.getSingleItem();
        if (repo != null) {
            mergeTracked(mergeController, repo, ctx);
        }
    }

    /** Merges the tracked branch of the current branch into it, or tells the user there is nothing to merge. */
    static void mergeTracked(@NotNull MergeController mergeController, @NotNull RepoRoot repo, @NotNull ActionContext context) {
        final BranchTrackingStatus status = trackingStatus(repo);
        if (status == null || status.getBehindCount() == 0) {
            LocalChanges.dialogs().showMessage("Resolve Conflicts", "The current branch has no commits of its tracked branch to merge.",
                    context.getUiContext());
            return;
        }
        try (Repository repository = open(repo)) {
            final ObjectId tracked = repository.resolve(status.getRemoteTrackingBranch());
            mergeController.merge(CommitIdConverter.toCommitId(tracked), RefName.of(status.getRemoteTrackingBranch()), repo);
        } catch (IOException e) {
            ExceptionHandler.handle(e, false, context.getUiContext());
        }
    }

    /** How the current branch stands to the branch it tracks; null for a detached HEAD or no tracked branch. */
    @Nullable
    static BranchTrackingStatus trackingStatus(@NotNull GitEnvironment repo) {
        try (Repository repository = open(repo)) {
            final String branch = repository.getBranch();
            return branch == null ? null : BranchTrackingStatus.of(repository, branch);
        } catch (IOException e) {
            return null;
        }
    }

    @NotNull
    private static Repository open(@NotNull GitEnvironment repo) throws IOException {
        return new FileRepositoryBuilder().findGitDir(repo.getPath().toFile()).build();
    }
}
