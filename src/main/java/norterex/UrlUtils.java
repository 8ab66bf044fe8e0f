package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNURL;

/**
 * SVN URL helpers of the git-svn bridge.
 */
public final class UrlUtils {
  private UrlUtils() {
  }

  /** Tells whether both URLs name the same server (protocol, host and port); paths are not compared. */
  public static boolean matches(@NotNull SvnUrl a, @NotNull SvnUrl b) {
    final SVNURL x = a.toSvnKit();
    final SVNURL y = b.toSvnKit();
    return x.getProtocol().equals(y.getProtocol()) && x.getHost().equalsIgnoreCase(y.getHost()) && x.getPort() == y.getPort();
  }

  /** Removes the leading slashes. */
  @NotNull
  public static String stripSlash(@NotNull String path) {
    int i = 0;
    while (i < path.length() && path.charAt(i) == '/') {
      i++;
    }
    return path.substring(i);
  }

  /** @return path relative to its ancestor root, "" for the root itself */
  @NotNull
  public static String relativePath(@NotNull String root, @NotNull String path) {
    if (root.isEmpty() || root.equals(path)) {
      return root.isEmpty() ? path : "";
    }
    return path.substring(root.length() + 1);
  }
}
