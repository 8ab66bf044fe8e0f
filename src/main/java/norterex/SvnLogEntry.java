package norterex;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/**
 * The SVN origin of a Git commit, read from the {@code git-svn-id: URL@REVISION UUID} line git-svn
 * writes at the end of the commit message.
 */
public final class SvnLogEntry implements EntryQuery {
  private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: (\\S+)@(\\d+)(?: (\\S+))?\\s*$", Pattern.MULTILINE);

  private final SvnUrl url;
  private final long revision;

  public SvnLogEntry(@NotNull SvnUrl url, long revision) {
    this.url = url;
    this.revision = revision;
  }

  /** @return the entry of the last git-svn-id line of message, or null when there is none */
  @Nullable
  public static SvnLogEntry parse(@NotNull String message) {
    final Matcher m = GIT_SVN_ID.matcher(message);
    SvnLogEntry entry = null;
    while (m.find()) {
      entry = new SvnLogEntry(SvnUrl.parse(m.group(1)), Long.parseLong(m.group(2)));
    }
    return entry;
  }

  @NotNull
  public SvnUrl getUrl() {
    return url;
  }

  public long getRevision() {
    return revision;
  }

  @Override
  @Nullable
  public RemoteSpec findRemote(@NotNull Map<String, RemoteSpec> remotes) {
    for (RemoteSpec remote : remotes.values()) {
      if (locate(remote) != null) {
        return remote;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public RemoteLocation locate(@NotNull RemoteSpec remote) {
    if (!UrlUtils.matches(remote.getUrl(), url)) {
      return null;
    }
    final String root = UrlUtils.stripSlash(remote.getUrl().getPath());
    final String path = UrlUtils.stripSlash(url.getPath());
    if (!SVNPathUtil.isAncestor(root, path)) {
      return null;
    }
    return remote.getLocation().resolve(UrlUtils.relativePath(root, path));
  }
}
