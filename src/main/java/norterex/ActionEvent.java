package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a context menu of the stash list acts on when it opens: the repository shown, the list (its
 * stashes and the selected ones) and the selection; messages go over the window.
 */
final class ActionEvent {
    @Nullable
    private final RepoRoot repoRoot;
    @NotNull
    private final StashListView node;
    @NotNull
    private final Selection selection;
    @NotNull
    private final UiContext ui;

    ActionEvent(@Nullable RepoRoot repoRoot, @NotNull StashListView node, @NotNull Selection selection, @NotNull UiContext ui) {
        this.repoRoot = repoRoot;
        this.node = node;
        this.selection = selection;
        this.ui = ui;
    }

    @Nullable
    RepoRoot getRepoRoot() {
        return repoRoot;
    }

    boolean isRepoSelected() {
        return repoRoot != null;
    }

    @NotNull
    StashListView getNode() {
        return node;
    }

    @NotNull
    Selection getSelection() {
        return selection;
    }

    void showMessage(@NotNull String message) {
        MessageDialogs.show("stashList", "Stashes", message, null, false, ui);
    }
}
