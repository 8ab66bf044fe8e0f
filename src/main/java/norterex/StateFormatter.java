/*
 * Turns a working-tree file's StatusType into the word shown for its status; a rename on the entry
 * overrides that word.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the status of a working-tree file, e.g. "Modified" or "Added".
 */
final class StateFormatter {
    private StateFormatter() {
    }

    @NotNull
    static String format(@NotNull TreeFileEntry entry, @NotNull StatusType state, @NotNull StateDisplay display) {
        final String text = switch (state) {
            // An unmodified directory gets an empty string, so no word is shown for it.
            case UNMODIFIED -> entry.isDirectory() ? "" : "Unmodified";
            case STAGED, UNSTAGED -> "Modified";
            case REMOVED -> "Removed";
            case IGNORED -> "Ignored";
            case UNTRACKED -> "Untracked";
            case ASSUME_UNCHANGED -> "Assume unchanged";
            case SKIP_WORKTREE -> "Skip worktree";
            case INTENT_TO_ADD, INTENT_TO_ADD_STAGED -> "Added";
            case SUBMODULE -> "Submodule";
            case CONFLICTED, UNMERGED -> "Conflicting";
        };
        // Any entry with a rename reads "Renamed", whatever its state, e.g. a STAGED file that was
        // renamed.
        return entry.getRename() != null ? "Renamed" : text;
    }
}
