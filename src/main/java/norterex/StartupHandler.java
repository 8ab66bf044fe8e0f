package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Opens what a start or the command server asks for in a reusable window.
 */
public interface StartupHandler {
    /**
     * Called off the UI thread. The target is a repository path, a clone URL or null (restore).
     */
    void openTarget(@Nullable String target);
}
