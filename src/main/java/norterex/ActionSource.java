package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the actions a view offers for its current context.
 */
public interface ActionSource {
    @NotNull
    Collection<LoggingInit> getActions();
}
