package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a popup menu that is about to be shown.
 */
@FunctionalInterface
public interface PopupMenuBuilder {
    void build(@NotNull MenuBuilder menu);
}
