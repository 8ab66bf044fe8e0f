package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a context menu right before it is shown.
 */
@FunctionalInterface
public interface MenuCustomizer {
    void customize(@NotNull Menu2 menu);
}
