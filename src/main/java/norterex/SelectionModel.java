package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a repository window that its actions act on: the selected repositories and
 * the states of the selected mode.
 */
public interface SelectionModel {

    void addListener(@NotNull Runnable listener);

    void removeListener(@NotNull Runnable listener);

    void refresh();

    @NotNull
    ChangeListState getChangeList();

    /** The single valid selected repository, or null. */
    @Nullable
    ScannedRepo getSingleItem();

    @NotNull
    ScannedRepo requireSingleItem();

    boolean isShowBranches();

    boolean isShowDirectories();

    boolean isShowFiles();

    @NotNull
    StatusState getStatusState();

    @NotNull
    StashStateInfo getStashState();

    void selectStash(String name);

    @NotNull
    Set getSelectedItems();

    @NotNull
    Set getNestedItems();

    /** The selected nodes of the window's list, or null when none is selected. */
    @Nullable
    Selection getSelection();

    void setSelection(@NotNull Selection selection);

    /** Whether the selection fits the action; otherwise it may move the selection and says no. */
    boolean canSelect(@Nullable String branch, boolean showChanges, boolean showFiles, boolean showCommits);

    void focusItem(String command);

    @NotNull
    ListModelView asSelectionModel();

    @NotNull
    BranchModelView asBranchView();
}
