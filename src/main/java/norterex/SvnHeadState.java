package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a git-svn repository's HEAD stands, as recorded in its metadata ({@code state} key).
 */
public enum SvnHeadState {
    NORMAL,
    /** HEAD was checked out at an svn revision outside any branch. */
    DETACHED_CHECKOUT;

    /** A missing or unknown value reads as NORMAL. */
    @NotNull
    public static SvnHeadState of(@Nullable String value) {
        return "detached-checkout".equals(value) ? DETACHED_CHECKOUT : NORMAL;
    }
}
