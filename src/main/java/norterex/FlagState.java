package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A flag aggregated over a repository tree: NONE until some node below sets it.
 */
public enum FlagState {
    NONE, SET;

    /** SET when either side is SET. */
    @NotNull
    public static FlagState merge(@NotNull FlagState a, @NotNull FlagState b) {
        return a == SET || b == SET ? SET : NONE;
    }
}
