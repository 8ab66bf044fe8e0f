package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * URL of a location in a Subversion repository.
 */
public final class SvnUrl {
  private final SVNURL url;

  private SvnUrl(@NotNull SVNURL url) {
    this.url = url;
  }

  /** @throws SvnException for a malformed URL */
  @NotNull
  public static SvnUrl parse(@NotNull String url) {
    try {
      return new SvnUrl(SVNURL.parseURIEncoded(url));
    }
    catch (SVNException e) {
      throw new SvnException(e.getMessage(), e);
    }
  }

  /** The decoded path, starting with a slash. */
  @NotNull
  public String getPath() {
    return url.getPath();
  }

  /** The URL with its path decoded, as it is shown to the user. */
  @NotNull
  public String toDisplayString() {
    return url.toDecodedString();
  }

  @NotNull
  public SVNURL toSvnKit() {
    return url;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SvnUrl other && url.equals(other.url);
  }

  @Override
  public int hashCode() {
    return url.hashCode();
  }

  @Override
  public String toString() {
    return url.toString();
  }
}
