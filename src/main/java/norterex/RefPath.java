package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A reference as the git-svn bridge names it: the path a {@link UrlFormat} makes of a ref name.
 */
public final class RefPath {
  private final String path;

  public RefPath(@NotNull String path) {
    this.path = path;
  }

  @NotNull
  public String getPath() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RefPath other && path.equals(other.path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path;
  }
}
