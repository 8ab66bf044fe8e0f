package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The SVN URL of a branch, as one {@link UrlFormatHandler} stores it.
 */
public interface UrlProvider {
  @NotNull
  SvnUrl getUrl();
}
