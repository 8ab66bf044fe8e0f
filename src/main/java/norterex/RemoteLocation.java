package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A location inside an svn-remote: a path relative to the remote's URL ("" is the remote itself).
 */
public final class RemoteLocation {
  private final String path;

  public RemoteLocation(@NotNull String path) {
    this.path = path;
  }

  @NotNull
  public String getPath() {
    return path;
  }

  /** @return the location of relative below this one */
  @NotNull
  public RemoteLocation resolve(@NotNull String relative) {
    if (relative.isEmpty()) {
      return this;
    }
    return new RemoteLocation(path.isEmpty() ? relative : path + "/" + relative);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RemoteLocation other && path.equals(other.path);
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
