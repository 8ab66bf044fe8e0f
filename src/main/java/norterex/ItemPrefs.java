package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repository view's preferences and entries (branch groups such as "Local Branches",
 * "Stashes") that a selection model reads and selects in.
 */
public interface ItemPrefs {

    /** The status of the selection; with branches when showBranches is set. */
    @NotNull
    StatusState createSelectionView(boolean showBranches);

    @NotNull
    StashStateInfo createStashInfo();

    /** Selects the named item of the entry, with or without focusing it. */
    void select(@NotNull String entry, @NotNull String name, boolean focus);

    /** The {@link BranchEntry}s shown. */
    @NotNull
    Set getEntries();

    /** The names of the local entries. */
    @NotNull
    Set getLocalSet();

    void addListener(@NotNull StoreListener listener);
}
