package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * The git-svn side of a branch: the Subversion repository it comes from and whether its commits
 * can be pushed (dcommitted) there.
 */
public final class SvnInfo {

  private final @Nullable SvnUrl repository;
  private final boolean pushable;

  public SvnInfo(@Nullable SvnUrl repository, boolean pushable) {
    this.repository = repository;
    this.pushable = pushable;
  }

  public @Nullable SvnUrl getRepository() {
    return repository;
  }

  public boolean isPushable() {
    return pushable;
  }

  /** Null-safe; two infos are equal when repository URL and pushability agree. */
  public static boolean equal(@Nullable SvnInfo a, @Nullable SvnInfo b) {
    if (a == null || b == null)
      return a == b;
    return a.pushable == b.pushable && Objects.equals(String.valueOf(a.repository), String.valueOf(b.repository));
  }
}
