package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that refreshes a repository it shows on request.
 */
public interface RefreshTarget {

    /**
     * Refreshes the scopes of the repository at path; a null path means the selected one. full
     * also rescans what is normally taken from caches.
     */
    void refresh(boolean full, @NotNull Collection scopes, @NotNull RefreshMode mode, @Nullable Path path);
}
