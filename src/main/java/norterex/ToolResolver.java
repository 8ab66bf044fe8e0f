/*
 * Contract for three operations on an object: describing it as text, loading it as a Labelled, and
 * resolving it to a Path, which may be null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ToolResolver {

    @NotNull
    String describe(@NotNull Object file);

    @NotNull
    Labelled load(@NotNull Object file);

    @Nullable
    Path resolve(@NotNull Object link);
}
