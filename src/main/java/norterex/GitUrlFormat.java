package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The URL formats a repository's metadata can name. DEFAULT keeps the full ref name as the path
 * and accepts HEAD and names under "refs/".
 */
public enum GitUrlFormat implements UrlFormat {
  DEFAULT("default");

  private final String formatName;

  GitUrlFormat(@NotNull String formatName) {
    this.formatName = formatName;
  }

  @NotNull
  public static GitUrlFormat of(@NotNull String formatName) {
    for (GitUrlFormat format : values()) {
      if (format.formatName.equals(formatName)) {
        return format;
      }
    }
    throw new SvnException("Unknown SVN URL format '" + formatName + "'");
  }

  @Override
  @NotNull
  public RefPath toPath(@NotNull RefName name) {
    final String s = name.getName();
    if (!s.equals("HEAD") && !s.startsWith("refs/")) {
      throw new UnsupportedRefName(s);
    }
    return new RefPath(s);
  }

  @Override
  @NotNull
  public RefName toName(@NotNull RefPath path) {
    return RefName.parse(path.getPath());
  }
}
