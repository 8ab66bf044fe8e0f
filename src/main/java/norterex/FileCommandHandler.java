package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "file PATH": opens the repository at PATH in a window of the preferred kind. An existing window with the repository is brought to front instead.
 */
public final class FileCommandHandler extends RepositoryPathCommandHandler {
    public FileCommandHandler(@NotNull RepositoryWindowOpener opener) {
        super("file", null, opener);
    }
}
