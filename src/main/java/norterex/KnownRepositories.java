package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories a window knows of, as its repository list shows them.
 */
public interface KnownRepositories {

    @NotNull
    List<LocalRepository> getRepositories();

    /**
     * The action that opens the dialog for adding and removing repositories.
     */
    @NotNull
    LoggingInit createManageAction();

    /**
     * Adds the repository at the path to the repositories the app knows, when it is new, and
     * shows it in the window (Add, Clone and Init end here).
     */
    void open(@NotNull java.nio.file.Path repository);
}
