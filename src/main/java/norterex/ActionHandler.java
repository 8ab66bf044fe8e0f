package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the hosting actions of the log window's providers (pull requests, issues, build status,
 * reviews) for the repository at the current path.
 */
public final class ActionHandler {
    private final List<Object> providers;
    private final HostingPreferences hosting;
    private final GraphModel graphModel;
    private final EventBus eventBus;
    private final GitEngine gitEngine;
    private final boolean interactive;
    private final UiContext uiContext;
    @Nullable
    private Path repositoryPath;

    public ActionHandler(@NotNull List providers, @NotNull HostingPreferences hosting, @NotNull GraphModel graphModel, @NotNull EventBus eventBus, @NotNull GitEngine gitEngine, boolean interactive,
            @NotNull UiContext uiContext) {
        this.providers = new ArrayList<Object>(providers);
        this.hosting = hosting;
        this.graphModel = graphModel;
        this.eventBus = eventBus;
        this.gitEngine = gitEngine;
        this.interactive = interactive;
        this.uiContext = uiContext;
    }

    /**
     * The repository the actions work on; the providers' data is for it.
     */
    public void setRepositoryPath(@NotNull Path repositoryPath) {
        this.repositoryPath = repositoryPath;
        eventBus.fireChanged(this);
    }

    @Nullable
    public Path getRepositoryPath() {
        return repositoryPath;
    }

    /**
     * Forgets the providers and the repository.
     */
    public void dispose() {
        providers.clear();
        repositoryPath = null;
    }
}
