package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells listeners when what they show has to be refreshed.
 */
public interface RefreshSource {
    void addRefreshListener(@NotNull Runnable listener);
}
