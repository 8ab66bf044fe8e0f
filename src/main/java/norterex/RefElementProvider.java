package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the ref labels painted beside a graph row; null when the row shows none.
 */
@FunctionalInterface
public interface RefElementProvider {
    @Nullable
    RefElement getRefElement(@NotNull Object row);
}
