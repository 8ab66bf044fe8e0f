package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which files of a status listing an action takes: those with a change type, a working-tree kind
 * or a status of the given sets (a null set matches nothing). Whether the scan for it reports
 * untracked and ignored files is part of the filter.
 */
public final class StatusFilter implements FileFilter {
  @Nullable
  private final Set types;
  @Nullable
  private final Set kinds;
  @Nullable
  private final Set statusTypes;
  private final boolean untracked;
  private final boolean ignored;

  public StatusFilter(@Nullable Set types, @Nullable Set kinds, @Nullable Set statusTypes, boolean untracked, boolean ignored) {
    this.types = types;
    this.kinds = kinds;
    this.statusTypes = statusTypes;
    this.untracked = untracked;
    this.ignored = ignored;
  }

  public boolean accepts(@NotNull SelectedEntry entry) {
    return (types != null && entry.getType() != null && types.contains(entry.getType()))
           || (kinds != null && entry.getKind() != null && kinds.contains(entry.getKind()))
           || (statusTypes != null && statusTypes.contains(entry.getStatusType()));
  }

  /** Files are listed, directories are not. */
  @Override
  public boolean accepts(@NotNull RepoPath path, @Nullable HeadState head, boolean isDirectory) {
    return !isDirectory;
  }

  public boolean isUntracked() {
    return untracked;
  }

  public boolean isIgnored() {
    return ignored;
  }
}
