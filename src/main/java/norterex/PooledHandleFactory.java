package norterex;

import java.nio.file.Path;

public final class PooledHandleFactory extends AbstractHandlePool implements HandleSource {
  private final ObjectFactory pool;

  public PooledHandleFactory(ObjectFactory pool) {
    this.pool = pool;
  }

  @Override
  protected LocalRepository2 createRepository(Path dir) {
    // Each new handle asks the pool for a fresh object, which must be a Path or the cast fails.
    return new LocalRepository2(dir, this, FileOps.detectFileSystem((Path) pool.createObject()));
  }

  protected void disposeHandle(LocalRepository2 repository) {
    repository.closeRepository();
  }

  @Override
  protected void disposeRepository(RepositoryBase repository) {
    // Only LocalRepository2 instances may be disposed here; anything else fails the cast.
    disposeHandle((LocalRepository2) repository);
  }
}
