package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A menu being filled with actions.
 */
public interface MenuModel {
    void add(@NotNull LoggingInit action);

    void addSeparator();
}
