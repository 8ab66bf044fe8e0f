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
}
