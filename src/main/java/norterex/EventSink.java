package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * What a repository window offers its commands besides the selection: refreshing the repositories
 * it shows (as a {@link RefreshTarget}), and the actions that plug-ins contribute to it.
 */
public interface EventSink extends RefreshTarget {

    /**
     * Hands each contributed action with its key to registrar; the keys are bound in bindings.
     */
    void contributeActions(@NotNull BiConsumer<ActionKey, LoggingInit> registrar, @NotNull ActionBindings bindings);
}
