package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry to the git-svn bridge from code that works with Git errors: opens a
 * {@link GitSvnRepository} on a repository the caller owns, and turns SVN failures into
 * {@link GitException}s.
 */
public final class SvnErrorTranslator {
  private SvnErrorTranslator() {
  }

  /**
   * Opens the bridge on an open JGit repository with a working tree. The repository stays the
   * caller's: closing the bridge does not close it.
   */
  @NotNull
  public static GitSvnRepository open(@NotNull Repository repository, @Nullable AuthProvider authProvider, @NotNull RepositorySettings settings) {
    return GitSvnRepository.open(repository, repository.getWorkTree(), authProvider, settings, false, true, null);
  }

  /** @return a GitException with the message and cause of e */
  @NotNull
  public static GitException translate(@NotNull SvnException e) {
    return new GitException(e.getMessage(), e);
  }
}
