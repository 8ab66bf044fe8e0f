package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps Git reference names to the paths the git-svn bridge uses, and back.
 */
public interface UrlFormat {
  /** @throws UnsupportedRefName when the name has no path in this format */
  @NotNull
  RefPath toPath(@NotNull RefName name);

  @NotNull
  RefName toName(@NotNull RefPath path);
}
