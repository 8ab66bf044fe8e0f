package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository known to the repository manager.
 */
public interface ManagedRepository {

    @NotNull
    Path getPath();
}
