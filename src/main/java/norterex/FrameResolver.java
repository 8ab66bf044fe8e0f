package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the window a repository is added to.
 */
public final class FrameResolver {
    private FrameResolver() {
    }

    /**
     * The given window, else a main window of the kind (Git or Mercurial) the window manager
     * opens or finds.
     */
    @NotNull
    public static AppFrame getTargetFrame(@Nullable AppFrame window, boolean git, @NotNull ShellDispatcher windows) {
        return window != null ? window : windows.openOptionsWindow(WindowMode.main, git, false);
    }
}
