package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the repository root a view shows now.
 */
public interface RootHolder {
    @Nullable
    GitEnvironment getRoot();
}
