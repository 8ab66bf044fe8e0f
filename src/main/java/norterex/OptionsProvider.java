package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The program's options as a repository window offers them.
 */
public interface OptionsProvider {

    /**
     * The action that opens the preferences dialog.
     */
    @NotNull
    LoggingInit createAction();
}
