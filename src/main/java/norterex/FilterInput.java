package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A filter request: the file the filtered content is written to.
 */
public interface FilterInput {
    @NotNull
    Path getTarget();
}
