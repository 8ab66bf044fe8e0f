/*
 * Keeps the one repository handle passed to the constructor for subclasses to read, and gives
 * every subclass the one shared static logger.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of helpers that work on one repository handle.
 */
public abstract class AbstractGitCommand {
    protected static final Logger2 log = LogFactory.getLogger("norterex.command");

    private final RepoConfig localRepository;

    protected AbstractGitCommand(@NotNull RepoConfig localRepository) {
        this.localRepository = localRepository;
    }

    @NotNull
    public RepoConfig getLocalRepository() {
        return localRepository;
    }
}
