package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Limits a diff search by inclusive token positions on each side (null: no limit). With
 * restrict, the whole alignment must lie inside the bounds; without, only its last paired tokens
 * must, and it may start anywhere before them.
 */
public final class SearchBounds {
    @Nullable final Integer curFrom;
    @Nullable final Integer curTo;
    @Nullable final Integer oldFrom;
    @Nullable final Integer oldTo;
    final boolean restrict;

    public SearchBounds(@Nullable Integer curFrom, @Nullable Integer curTo, @Nullable Integer oldFrom, @Nullable Integer oldTo, boolean restrict) {
        this.curFrom = curFrom;
        this.curTo = curTo;
        this.oldFrom = oldFrom;
        this.oldTo = oldTo;
        this.restrict = restrict;
    }
}
