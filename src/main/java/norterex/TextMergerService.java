package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a repository window's diff and merge views show changes: compact or expanded, with or
 * without whitespace differences.
 */
public interface TextMergerService {

    /**
     * listener is told whenever the way changes are shown is changed.
     */
    void addListener(@NotNull Runnable listener);

    /**
     * Registers the boolean preference key in preferences and binds its toggle in bindings.
     */
    void registerOption(@NotNull String key, @NotNull PreferenceStore preferences, @NotNull ActionBindings bindings, @NotNull ActionSet actionSet);

    @NotNull
    LoggingInit createCompactAction();

    @NotNull
    LoggingInit createExpandAction();

    @NotNull
    LoggingInit createWhitespaceAction();
}
