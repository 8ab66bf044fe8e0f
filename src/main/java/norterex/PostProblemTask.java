package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Do not warn me again for this repository": sets the repository attribute key to false in the
 * configuration of the repository at path (so {@link AttributeReader} no longer reads TRUE for it),
 * then dismisses the problem for good.
 */
class PostProblemTask extends BasicTask {
  final RepositoryProblemScheduler scheduler;
  final Path path;
  final String key;
  final RepositoryProblem problem;

  PostProblemTask(RepositoryProblemScheduler scheduler, Path path, String key, RepositoryProblem problem) {
    this.scheduler = scheduler;
    this.path = path;
    this.key = key;
    this.problem = problem;
  }

  @Override
  @Nullable
  protected TaskResult run(@NotNull ProgressDialog progressDialog, @NotNull CommitFilter filter) throws GitException {
    final StoredConfig config = RepoConfig.getRepositoryConfig(path, scheduler.clientEnvironment.createClientEnvironmentGlobals().getGitExecutable().getFileSystem());
    config.setBoolean(AttributeReader.SECTION, null, key, false);
    try {
      config.save();
    } catch (IOException e) {
      throw new GitException(e);
    }
    problem.dismiss(true);
    return null;
  }
}
