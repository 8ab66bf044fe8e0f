package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git side of a git-svn repository as SVN sees it.
 */
public interface WorkingCopy {
  /** @return the SVN revision a commit was made from, or null for a commit not from SVN */
  @Nullable
  SvnLogEntry getLogEntry(@NotNull ObjectRef commit);
}
