package norterex;

import org.eclipse.jgit.api.ResetCommand;
import org.jetbrains.annotations.NotNull;

/**
 * How a reset of HEAD treats the index and the working tree.
 */
public enum ResetMode {
    /** Keeps index and working tree. */
    SOFT(ResetCommand.ResetType.SOFT),
    /** Resets the index, keeps the working tree (git's default). */
    DEFAULT(ResetCommand.ResetType.MIXED),
    /** Resets index and working tree. */
    HARD(ResetCommand.ResetType.HARD);

    @NotNull
    private final ResetCommand.ResetType type;

    ResetMode(@NotNull ResetCommand.ResetType type) {
        this.type = type;
    }

    @NotNull
    public ResetCommand.ResetType getType() {
        return type;
    }
}
