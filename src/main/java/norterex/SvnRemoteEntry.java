package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An SVN URL resolved against the svn-remotes: the remote it belongs to and the location in it.
 */
public final class SvnRemoteEntry {
  private final RemoteSpec remote;
  private final RemoteLocation location;

  public SvnRemoteEntry(@NotNull RemoteSpec remote, @NotNull RemoteLocation location) {
    this.remote = remote;
    this.location = location;
  }

  @NotNull
  public RemoteSpec getRemote() {
    return remote;
  }

  @NotNull
  public RemoteLocation getLocation() {
    return location;
  }
}
