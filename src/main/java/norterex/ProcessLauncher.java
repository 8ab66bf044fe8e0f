package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the client environments through which a log window runs git for its repositories, and
 * hands out the git executor they share.
 */
public final class ProcessLauncher implements GitService, EnvironmentSource {
    @NotNull
    private final GitStorage storage;
    private final boolean interactive;
    @NotNull
    private final UiContext uiContext;

    /**
     * @param interactive whether missing git settings may be asked from the user
     */
    public ProcessLauncher(@NotNull GitStorage storage, boolean interactive, @NotNull UiContext uiContext) {
        this.storage = storage;
        this.interactive = interactive;
        this.uiContext = uiContext;
    }

    /**
     * The git settings are looked up first, so an unset git executable is reported before the
     * repository is touched.
     */
    @Override
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull GitEnvironment environment) {
        storage.getGitSettings(interactive, uiContext);
        return storage.openEnvironment(environment, uiContext);
    }

    /**
     * The sessions run git with the storage's git executor.
     */
    @Override
    @NotNull
    public GitExecutorProvider createClientEnvironmentGlobals() {
        return storage::getGitExecutor;
    }
}
