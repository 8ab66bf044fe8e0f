/*
 * Handle pool that builds each RepoConfig with a file system detected from a path that the
 * ObjectFactory produces, and closes the repository when a handle is disposed.
 */
package norterex;

import java.nio.file.Path;

public final class PooledHandleFactory extends AbstractHandlePool implements HandleSource {
  private final ObjectFactory pool;

  public PooledHandleFactory(ObjectFactory pool) {
    this.pool = pool;
  }

  @Override
  protected RepoConfig createRepository(Path dir) {
    // Each call asks the factory for a new object, which must be a Path.
    return new RepoConfig(dir, this, FileOps.detectFileSystem((Path) pool.createObject()));
  }

  protected void disposeHandle(RepoConfig repository) {
    repository.closeRepository();
  }

  @Override
  protected void disposeRepository(RepositoryBase repository) {
    // Only RepoConfig instances may be disposed here; anything else fails the cast.
    disposeHandle((RepoConfig) repository);
  }
}
