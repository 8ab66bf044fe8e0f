package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "status PATH": opens the repository at PATH in a main window, which shows its working tree status. An existing window with the repository is brought to front instead.
 */
public final class StatusCommandHandler extends RepositoryPathCommandHandler {
    public StatusCommandHandler(@NotNull RepositoryWindowOpener opener) {
        super("status", WindowMode.main, opener);
    }
}
