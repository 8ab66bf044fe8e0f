package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a repository window's tool bar that shows actions as buttons.
 */
public interface Band {

    void addAction(@NotNull ActionKey key, @NotNull LoggingInit action);
}
