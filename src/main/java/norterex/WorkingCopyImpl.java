package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the SVN origin of commits from their git-svn-id lines.
 */
final class WorkingCopyImpl implements WorkingCopy {
  private final GitSvnRepository repository;

  WorkingCopyImpl(@NotNull GitSvnRepository repository) {
    this.repository = repository;
  }

  @Override
  @Nullable
  public SvnLogEntry getLogEntry(@NotNull ObjectRef commit) {
    return SvnLogEntry.parse(repository.parseCommit(commit).getFullMessage());
  }
}
