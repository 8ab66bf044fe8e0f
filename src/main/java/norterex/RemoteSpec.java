package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An svn-remote of a git-svn repository: its name and URL, kept in the Git config as
 * {@code svn-remote.NAME.url}.
 */
public final class RemoteSpec {
  private final String name;
  private final SvnUrl url;

  public RemoteSpec(@NotNull String name, @NotNull SvnUrl url) {
    this.name = name;
    this.url = url;
  }

  @NotNull
  public String getName() {
    return name;
  }

  /** The remote's id, by which refs name the svn-remote they follow: its name. */
  @NotNull
  public RemoteName getId() {
    return new RemoteName(name);
  }

  @NotNull
  public SvnUrl getUrl() {
    return url;
  }

  /** The remote's own location, that all its paths are relative to. */
  @NotNull
  public RemoteLocation getLocation() {
    return new RemoteLocation("");
  }

  @Override
  public String toString() {
    return name + " (" + url + ")";
  }
}
