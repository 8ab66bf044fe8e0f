package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a store or model changes.
 */
@FunctionalInterface
public interface StoreListener {
    void notifyChanged(@NotNull Object source);
}
