package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * What the submodule URL page applies: checks that a Subversion repository answers at the
 * submodule's URL and initialises the submodule from it in its directory of the repository.
 */
final class SubmoduleUrlTask {
    @NotNull
    private final Labelled repository;
    @NotNull
    private final Submodule submodule;
    @NotNull
    private final Host host;
    @NotNull
    private final ContextAdapter context;
    @NotNull
    private final SubmoduleInitSvnCommand command;

    SubmoduleUrlTask(@NotNull Labelled repository, @NotNull Submodule submodule, @NotNull Host host, @NotNull ContextAdapter context,
                     @NotNull SubmoduleInitSvnCommand command) {
        this.repository = repository;
        this.submodule = submodule;
        this.host = host;
        this.context = context;
        this.command = command;
    }

    /** recursive: the submodules of the clone are initialised too. */
    void run(boolean recursive) {
        try {
            if (!host.isRepository(submodule.getUrl())) {
                throw new GitException("There is no Subversion repository at " + submodule.getUrl().toDisplayString() + ".");
            }
            final File directory = repository.getEnvironment().resolvePath(RepoPath.of(submodule.getPath())).toFile();
            command.execute(submodule.getUrl(), SvnUrls.parse(directory.getAbsolutePath()), recursive);
        } catch (GitException e) {
            context.showError(e);
        }
    }
}
