package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the git executable a view of a file runs its commands with.
 */
public final class ExecutableResolver {
    private ExecutableResolver() {
    }

    /** The path of the configured git executable, or "git" (found on the PATH) when none is set. */
    @NotNull
    public static String resolve(@NotNull Labelled file, @Nullable FileOps gitExecutable) {
        final Path executable = gitExecutable != null ? gitExecutable.getExecutable() : null;
        return executable != null ? executable.toString() : "git";
    }
}
