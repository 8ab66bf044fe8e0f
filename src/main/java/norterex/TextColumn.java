package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text column of a file table: its title, the text it shows for an entry and the order it
 * sorts entries in.
 */
abstract class TextColumn<T> {
    @NotNull
    final String title;

    protected TextColumn(@NotNull String title) {
        this.title = title;
    }

    /** The text the column shows for the entry. */
    public abstract String formatState(@NotNull T entry);

    /** Compares two entries for sorting the column in the given direction. */
    public abstract int compareStates(@NotNull T entry1, @NotNull T entry2, boolean ascending);

    /** Whether the column is shown until the user hides it. */
    protected boolean isVisibleByDefault() {
        return true;
    }
}
