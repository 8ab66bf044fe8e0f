package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One svn-remote of a git-svn repository, reached over the repository's connections.
 */
public final class RemoteRepository {
  private final RemoteSpec remote;
  private final GitSvnRepository repository;
  private final PathMapper connections;

  public RemoteRepository(@NotNull RemoteSpec remote, @NotNull GitSvnRepository repository, @NotNull PathMapper connections) {
    this.remote = remote;
    this.repository = repository;
    this.connections = connections;
  }

  /** The path of the remote's URL in the SVN repository, without leading slash. */
  @NotNull
  public String getRootPath() {
    return UrlUtils.stripSlash(remote.getUrl().getPath());
  }
}
