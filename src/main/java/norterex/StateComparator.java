package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders working-tree files by their status; files of the same status stay in path order in
 * either direction.
 */
final class StateComparator {
    private StateComparator() {
    }

    static int compare(@NotNull TreeFileEntry entry1, @NotNull TreeFileEntry entry2, boolean ascending) {
        final int result = entry1.getFileState().compareTo(entry2.getFileState());
        if (result != 0) {
            return result;
        }
        final int byPath = entry1.getPath().compareTo(entry2.getPath());
        return ascending ? byPath : -byPath;
    }
}
