package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the Submodules commands that run one "git submodule" command on a submodule the user
 * selects, in the window's task group.
 */
abstract class SubmoduleCommandHandler extends RepositoryJobHandler {
    private final TaskGroup taskGroup;
    private final String title;
    private final String[] arguments;

    /**
     * arguments are those of "git submodule" before the submodule's path.
     */
    protected SubmoduleCommandHandler(@NotNull ActionContext context, @NotNull TaskGroup taskGroup, @NotNull String title, @NotNull String... arguments) {
        super(context);
        this.taskGroup = taskGroup;
        this.title = title;
        this.arguments = arguments;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && !listSubmodules(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        open(createRefDialog("sg" + title.replace(" ", ""), title, "Select the submodule.", "", listSubmodules(repository), true),
                path -> taskGroup.submit(createJob(repository, title, path, arguments), new JobOptions(title)));
    }

    @NotNull
    static GitOperation createJob(@NotNull GitEnvironment root, @NotNull String title, @NotNull String path, @NotNull String... arguments) {
        final List<String> line = new ArrayList<>(List.of(arguments));
        line.add("--");
        line.add(path);
        return GitJob.operation(root, title, (git, env) -> {
            GitJob.run(git, "submodule", line.toArray(new String[0]));
            return null;
        });
    }
}
