package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository on a hosting server that comments belong to.
 */
public interface HostingRepository {
    @NotNull
    String getName();
}
