package norterex;

import java.nio.file.Path;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the attributes of a repository from its Git configuration (with the system and global
 * configuration below it). A key "section.name" is read as is; a plain name (e.g.
 * "slow-refs-reading") is read from the section {@value #SECTION}. "true" and "false" are read as
 * Boolean, anything else as String.
 */
public final class AttributeReader {

  static final String SECTION = "norterex";

  private final Config config;

  private AttributeReader(@NotNull Config config) {
    this.config = config;
  }

  /**
   * @throws GitException when the configuration cannot be read
   */
  public static @NotNull AttributeReader of(@NotNull Path repoPath, @NotNull FS fs) {
    return new AttributeReader(RepoConfig.getRepositoryConfig(repoPath, fs));
  }

  /**
   * The value, or null when the key is not set.
   */
  @SuppressWarnings("unchecked")
  public <T> @Nullable T get(@NotNull String key) {
    final int dot = key.lastIndexOf('.');
    final String section = dot > 0 ? key.substring(0, dot) : SECTION;
    final String name = dot > 0 ? key.substring(dot + 1) : key;
    final String value = config.getString(section, null, name);
    if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
      return (T)Boolean.valueOf(value);
    return (T)value;
  }
}
