package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branch actions of a log window's row menus: Check Out for each local branch at the
 * selected rows' commits; the window is refreshed when the checkout ends.
 */
public final class BranchActions {
    private final HeadRunner headRunner;
    private final Object view;
    private final UiContext ui;

    public BranchActions(@NotNull HeadRunner headRunner, @NotNull Object view, @NotNull UiContext ui) {
        this.headRunner = headRunner;
        this.view = view;
        this.ui = ui;
    }

    public void populate(@NotNull BranchRefs refs, @NotNull List<LogRow> rows, @NotNull MenuModel menu, @Nullable GraphViewState graphState) {
        for (LogRow row : rows) {
            Commit commit = row.getCommit(true, false);
            RepoRoot root = row.getRepoRoot();
            if (commit == null || root == null) {
                continue;
            }
            for (AnnotatedCommit branch : refs.getBranchesAt(commit.getCommitId())) {
                BranchSelectionItem item = new BranchSelectionItem(root, branch, Assertions.checkNotNull(branch.getRef()).getShortName());
                menu.add(new CheckoutBranchAction(item, root, new JobContext(root, headRunner), new CheckoutCallback(view, ui)));
            }
        }
    }
}
