package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the selected review items by tab.
 */
public interface ItemCollector {
    void add(@NotNull TabKey key, @NotNull ReviewItem item);
}
