/*
 * Reads and writes a git-svn upstream's URL as the svn-remote.UPSTREAM.url config key, wrapping it
 * in a private record so supports recognises only providers this format made.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-svn format: the URL of the upstream svn-remote, {@code svn-remote.UPSTREAM.url}.
 */
final class StandardUrlFormat implements UrlFormatHandler {
  private record Provider(@NotNull SvnUrl url) implements UrlProvider {
    @Override
    @NotNull
    public SvnUrl getUrl() {
      return url;
    }
  }

  @Override
  @Nullable
  public UrlProvider load(@NotNull GitSvnRepository repository, @NotNull UrlSource source, @NotNull String upstream, @Nullable String sourceBranch) {
    final String url = source.getString("svn-remote", upstream, "url");
    // An absent key yields null rather than a provider.
    return url != null ? new Provider(SvnUrl.parse(url)) : null;
  }

  @Override
  public void save(@NotNull GitSvnRepository repository, @NotNull UrlSource source, @NotNull String upstream, @Nullable String sourceBranch, @NotNull UrlProvider provider) {
    // Writes the URL's string form back to the same key that load reads.
    source.setString("svn-remote", upstream, "url", provider.getUrl().toString());
  }

  @Override
  public boolean supports(@NotNull UrlProvider provider) {
    return provider instanceof Provider;
  }
}
