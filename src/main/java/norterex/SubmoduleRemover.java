package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Removes a submodule from a repository: its entry in .gitmodules and the index (staged for the
 * next commit), its working tree, its registration in the repository's config and its cloned
 * repository below the admin directory; shared by the remove command and its quick variant.
 */
final class SubmoduleRemover {
    private final ActionContext context;

    SubmoduleRemover(@NotNull AppEnvironment env, @NotNull AppEnvironment environment, @NotNull ActionContext context) {
        this.context = context;
    }

    void remove(@NotNull GitEnvironment root, @NotNull String path) {
        GitJob.submit(context.getJobRunner(), context.getUiContext(), root, "Remove Submodule", createJob(path));
    }

    @NotNull
    static GitJob createJob(@NotNull String path) {
        return (git, env) -> {
            final String name = GitJob.output(git, "config", "--file", ".gitmodules", "--get-regexp", "^submodule\\..*\\.path$")
                    .lines().filter(line -> line.endsWith(" " + path)).map(line -> line.substring("submodule.".length(), line.lastIndexOf(".path ")))
                    .findFirst().orElse(path);
            GitJob.run(git, "submodule", "deinit", "--force", "--", path);
            GitJob.run(git, "rm", "--force", "--", path);
            final Path base = env.getRepository().getGitDir().resolve("modules").normalize();
            final Path modules = base.resolve(name).normalize();
            if (!modules.equals(base) && modules.startsWith(base) && Files.isDirectory(modules)) {
                try {
                    com.miratra.io.FileRemover.deleteRecursively(modules, false);
                } catch (IOException e) {
                    throw new GitException("Cannot delete " + modules, e);
                }
            }
            return null;
        };
    }
}
