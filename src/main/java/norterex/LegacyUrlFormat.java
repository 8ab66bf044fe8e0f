/*
 * Reads and writes a branch's SVN URL under that branch's own key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The old format: the URL stored per branch, as {@code branch.BRANCH.svn-url}.
 */
final class LegacyUrlFormat implements UrlFormatHandler {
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
    // Without a source branch nothing is looked up; for branch "main" the key read is
    // branch.main.svn-url, and a missing value gives null, so the caller sees no URL.
    final String url = sourceBranch != null ? source.getString("branch", sourceBranch, "svn-url") : null;
    return url != null ? new Provider(SvnUrl.parse(url)) : null;
  }

  @Override
  public void save(@NotNull GitSvnRepository repository, @NotNull UrlSource source, @NotNull String upstream, @Nullable String sourceBranch, @NotNull UrlProvider provider) {
    // Saving needs a branch to name the key, so a null branch fails instead of writing anywhere.
    if (sourceBranch == null) {
      throw new SvnException("No branch to store the SVN URL " + provider.getUrl() + " for");
    }
    source.setString("branch", sourceBranch, "svn-url", provider.getUrl().toString());
  }

  @Override
  public boolean supports(@NotNull UrlProvider provider) {
    // Only URLs this format loaded itself are claimed.
    return provider instanceof Provider;
  }
}
