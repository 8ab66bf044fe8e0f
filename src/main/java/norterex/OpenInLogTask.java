/*
 * Run as a task, it first has AddRepositoryTask create the repository, then adds it to the log
 * view's controller, so the log gets it only after creation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a new repository in its directory and then shows it in a log window.
 */
final class OpenInLogTask implements Task {
    private final Repository2 repository;
    private final LogContent view;
    private final HgSettings settings;

    OpenInLogTask(@NotNull Repository2 repository, @NotNull LogContent view, @NotNull HgSettings settings) {
        this.repository = repository;
        this.view = view;
        this.settings = settings;
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        // Without an init.defaultBranch default the branch is "main", and without a configured
        // executable the command is "hg".
        AddRepositoryTask.create(repository, Defaults.getString("init.defaultBranch", "main"),
                settings.getExecutable() != null ? settings.getExecutable().toString() : "hg");
        view.getController().addRepository(repository);
    }
}
