package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to select a commit in a log window's graph: the commit, the ref it was asked for by
 * (null when opened by hash only) and how the current selection changes.
 */
public record CommitSelectionRequest(@NotNull Commit commit, @Nullable RefName refName, @NotNull SelectionMode mode) {
}
