package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes diagnostic details on request, so they are only put together when they are logged.
 */
public interface DetailsProvider {
    void appendDetails(@NotNull StringBuilder out);
}
