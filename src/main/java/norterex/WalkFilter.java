package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

/**
 * The repository's settings that decorate commit messages, loaded when the log is built and kept
 * with the layout for the message highlighter (CommitGraphLayout.getFilter).
 */
public final class WalkFilter {

    @NotNull
    private final Config config;

    private WalkFilter(@NotNull Config config) {
        this.config = config;
    }

    /**
     * Reads the repository's configuration anew from disk, so settings changed since the
     * repository was opened take effect in the next log build.
     */
    @NotNull
    public static WalkFilter load(@NotNull Repository repository) throws IOException, ConfigInvalidException {
        final StoredConfig config = repository.getConfig();
        config.load();
        return new WalkFilter(config);
    }
}
