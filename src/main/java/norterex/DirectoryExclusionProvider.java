package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the {@link ExclusionChecker} of a monitored directory; a change to a file for which
 * {@link #isConfigFile} holds means the checker has to be made anew.
 */
public interface DirectoryExclusionProvider {
    /** Excludes nothing. */
    ExclusionChecker NONE = directory -> false;

    @NotNull
    ExclusionChecker createExclusionChecker(@NotNull Path directory);

    boolean isConfigFile(@NotNull Path path);

    /** Told by the file monitor when root cannot be watched. */
    void watchFailed(@NotNull Path root, @NotNull IOException e);
}
