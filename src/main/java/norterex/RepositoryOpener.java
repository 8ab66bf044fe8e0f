package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a repository into a window: asks which one and adds it there.
 */
public interface RepositoryOpener {
    void open(@NotNull AppFrame frame);
}
