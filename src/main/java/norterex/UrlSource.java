package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings an SVN URL is read from and saved to (Git config style: section, subsection, name).
 */
public interface UrlSource {
  @Nullable
  String getString(@NotNull String section, @Nullable String subsection, @NotNull String name);

  void setString(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull String value);
}
