package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the name an action id is shown with, or null if it has none.
 */
@FunctionalInterface
public interface ActionNameResolver {
    @Nullable
    String resolve(String name);
}
