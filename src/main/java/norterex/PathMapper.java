/*
 * Keeps one SVNKit session per URL, created lazily by open and reused on later calls, and ends
 * them all in close. Both methods are synchronized, so the map is never read and changed at once.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * The SVN connections of a git-svn repository, one per URL, opened with the repository's
 * credentials and closed together.
 */
public final class PathMapper {
  private final AuthProvider authProvider;
  private final Map<SvnUrl, SVNRepository> connections = new HashMap<>();

  private PathMapper(@NotNull AuthProvider authProvider) {
    this.authProvider = authProvider;
  }

  /** @param authProvider null for {@link AuthProvider#DEFAULT} */
  @NotNull
  public static PathMapper create(@Nullable AuthProvider authProvider) {
    return new PathMapper(authProvider != null ? authProvider : AuthProvider.DEFAULT);
  }

  @NotNull
  public synchronized SVNRepository open(@NotNull SvnUrl url) {
    SVNRepository repository = connections.get(url);
    if (repository == null) {
      // Creation failures surface as the unchecked SvnException, with SVNKit's message kept.
      try {
        repository = SVNRepositoryFactory.create(url.toSvnKit());
      }
      catch (SVNException e) {
        throw new SvnException(e.getMessage(), e);
      }
      // Credentials and the canceller are set once, when the session is created; reused sessions
      // keep them.
      repository.setAuthenticationManager(authProvider.createAuthenticationManager());
      repository.setCanceller(GitSvnRepository.canceller);
      connections.put(url, repository);
    }
    return repository;
  }

  public synchronized void close() {
    for (SVNRepository repository : connections.values()) {
      repository.closeSession();
    }
    // After clearing, a later open creates fresh sessions rather than returning closed ones.
    connections.clear();
  }
}
