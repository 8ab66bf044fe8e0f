package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the {@link CommandEnvironment} of each git command an executor runs.
 */
public interface CommandEnvironmentFactory {
    /**
     * @param inheritEnvironment whether the process keeps this program's environment
     * @param displayPassword    the password prompt text to answer, if any
     */
    @NotNull
    CommandEnvironment create(@NotNull Path workingDirectory, boolean inheritEnvironment, @Nullable String displayPassword);
}
