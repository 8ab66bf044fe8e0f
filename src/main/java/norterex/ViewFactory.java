package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the views of a repository window, running their background work with the app's options.
 */
public interface ViewFactory extends Options, StateSource {
    /**
     * The git command runner of a new view (git from the PATH), running its background work with
     * this factory; it is the same for standalone and window views and needs no UI context.
     */
    @NotNull
    default FileOps create(boolean standalone, @Nullable UiContext uiContext) {
        return new FileOps(null, this, DefaultCommandEnvironment.INSTANCE, CommandListener.INSTANCE);
    }
}
