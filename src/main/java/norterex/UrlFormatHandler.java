package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One way of storing the SVN URL of a branch in a {@link UrlSource}.
 */
interface UrlFormatHandler {
  /** @return the stored URL, null when it is not stored in this format */
  @Nullable
  UrlProvider load(@NotNull GitSvnRepository repository, @NotNull UrlSource source, @NotNull String upstream, @Nullable String sourceBranch);

  void save(@NotNull GitSvnRepository repository, @NotNull UrlSource source, @NotNull String upstream, @Nullable String sourceBranch, @NotNull UrlProvider provider);

  boolean supports(@NotNull UrlProvider provider);
}
