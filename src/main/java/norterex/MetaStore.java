package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which references of a git-svn repository follow SVN, and from where.
 */
public interface MetaStore {
  /** @return the SVN reference recorded for ref, null when ref follows no SVN location */
  @Nullable
  RefPath find(@NotNull RefPath ref);

  /** Records ref as an SVN reference of its own. */
  void add(@NotNull RefPath ref);

  void remove(@NotNull RefPath ref);

  @Nullable
  SvnRefValue getRefValue(@NotNull RefPath ref);

  /** Records that branch follows the SVN reference target, last fetched as value. */
  void put(@NotNull RefPath branch, @NotNull SvnRefValue value, @NotNull RefPath target);

  /** Records that branch follows a location of an svn-remote, last fetched as value. */
  void put(@NotNull RefPath branch, @NotNull SvnRefValue value, @NotNull RemoteLocation location);
}
