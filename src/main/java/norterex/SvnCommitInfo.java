/*
 * Pairs a git-svn repository with a reference to one of its commits; both are set once at
 * construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a git-svn repository.
 */
public final class SvnCommitInfo {
  private final GitSvnRepository repository;
  private final ObjectRef commit;

  public SvnCommitInfo(@NotNull GitSvnRepository repository, @NotNull ObjectRef commit) {
    this.repository = repository;
    this.commit = commit;
  }
}
