package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected mode of a repository window ("directories", "files", "changes", "branches",
 * "outgoing", "message").
 */
public interface ModeSource {

    @Nullable
    String getMode();

    /** The listener runs whenever the mode changes. */
    void addListener(@NotNull Runnable listener);
}
