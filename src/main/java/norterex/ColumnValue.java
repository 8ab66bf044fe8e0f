package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the columns of the log graph table paint a row with: the column settings' author options
 * and the commit of the row above, for an author shown only where it changes.
 */
final class ColumnValue {
    @NotNull
    final AuthorStyle authorStyle;
    final boolean authorOnlyIfChanged;
    @Nullable
    final Commit previous;

    ColumnValue(@NotNull AuthorStyle authorStyle, boolean authorOnlyIfChanged, @Nullable Commit previous) {
        this.authorStyle = authorStyle;
        this.authorOnlyIfChanged = authorOnlyIfChanged;
        this.previous = previous;
    }
}
