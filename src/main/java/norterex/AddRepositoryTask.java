package norterex;

import java.io.IOException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a new repository in its directory (Git with the initial branch given, or Mercurial)
 * and then shows it in the window's repositories.
 */
final class AddRepositoryTask implements Task {
    private final Repository2 repository;
    private final String initialBranch;
    private final RepositoriesView view;

    AddRepositoryTask(@NotNull Repository2 repository, @NotNull String initialBranch, @NotNull RepositoriesView view) {
        this.repository = repository;
        this.initialBranch = initialBranch;
        this.view = view;
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        create(repository, initialBranch, "hg");
        view.addRepository(repository);
    }

    /**
     * Creates the repository in its directory: git init, or hg init with the Mercurial program.
     */
    static void create(@NotNull Repository2 repository, @NotNull String initialBranch, @NotNull String mercurial) {
        try {
            if (repository.isGit()) {
                Git.init().setDirectory(repository.getPath().toFile()).setInitialBranch(initialBranch).call().close();
                return;
            }
            final Process process = new ProcessBuilder(mercurial, "init", repository.getPath().toString()).redirectErrorStream(true).start();
            final String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new GitException("hg init failed", output);
            }
        } catch (GitAPIException | IOException e) {
            throw new GitException(e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new GitException(e);
        }
    }
}
