package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the repository root currently shown.
 */
public interface RootProvider {

    /** Null when no repository is shown. */
    @Nullable
    RepositoryLocation getRoot();
}
