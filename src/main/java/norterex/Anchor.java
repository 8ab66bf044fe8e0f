package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a file list of the log shows files of: the working tree, the index, nothing (EMPTY) or a
 * commit ({@link CommitAnchor}).
 */
public class Anchor {

    public static final Anchor WORKING = new Anchor("Working Tree");
    public static final Anchor INDEX = new Anchor("Index");
    public static final Anchor EMPTY = new Anchor("Empty");

    private final String label;

    Anchor(@NotNull String label) {
        this.label = label;
    }

    /**
     * Returns the name of the anchor for the user. The working tree seen in index scope is the
     * index; a commit is its abbreviated id.
     */
    @NotNull
    public static String describe(@NotNull Anchor anchor, @Nullable ScopeMode scopeMode) {
        if (anchor == WORKING && scopeMode == ScopeMode.index)
            return INDEX.label;
        return anchor.toString();
    }

    @Override
    public String toString() {
        return this.label;
    }
}
