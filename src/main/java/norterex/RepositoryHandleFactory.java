/*
 * HandleSource that opens a RepoConfig for any directory and closes it on release. The file system
 * is detected from the fixed root, not from the repository directory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class RepositoryHandleFactory implements HandleSource {
  private final Path root;

  public RepositoryHandleFactory(Path root) {
    this.root = root;
  }

  /**
   * Creates a repository handle that stays open until it is explicitly closed with
   * {@link #releaseHandle(RepoConfig)}.
   */
  @NotNull
  public RepoConfig createHandle(@NotNull Path repoDir) {
    return new RepoConfig(repoDir, this, FileOps.detectFileSystem(root));
  }

  public void releaseHandle(@NotNull RepoConfig repository) {
    repository.closeRepository();
  }

  @Override
  public void dispose(@NotNull RepositoryBase repository) {
    // Only RepoConfig handles can be disposed here; any other RepositoryBase fails the cast.
    releaseHandle((RepoConfig) repository);
  }

  @Override
  @NotNull
  public RepositoryBase create(@NotNull Path repoDir) {
    return createHandle(repoDir);
  }
}
