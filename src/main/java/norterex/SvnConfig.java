/*
 * Wraps a JGit StoredConfig, loading it from disk when constructed and exposing git-svn keys plus
 * plain string access for UrlSource. Changes made through setString stay in memory until save
 * writes them back.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git config of a git-svn repository, read afresh from disk.
 */
public final class SvnConfig implements UrlSource {
  private final StoredConfig config;

  public SvnConfig(@NotNull StoredConfig config) throws IOException {
    this.config = config;
    try {
      // Loading here means each new instance shows the file's current contents; a malformed file
      // comes out as an IOException with the parse error as its cause.
      config.load();
    }
    catch (ConfigInvalidException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  @NotNull
  public StoredConfig getConfig() {
    return config;
  }

  /** {@code svn.eolstyle}; null when not set. */
  @Nullable
  public String getEolStyleName() {
    return config.getString("svn", null, "eolstyle");
  }

  /** The path name encoding, {@code svn.pathnameencoding}. */
  @Nullable
  public String getEncoding() {
    return config.getString("svn", null, "pathnameencoding");
  }

  @Override
  @Nullable
  public String getString(@NotNull String section, @Nullable String subsection, @NotNull String name) {
    return config.getString(section, subsection, name);
  }

  @Override
  public void setString(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull String value) {
    config.setString(section, subsection, name, value);
  }

  /** Writes the config file. */
  public void save() {
    try {
      // A write failure is rethrown unchecked as SvnException, so callers need no throws clause.
      config.save();
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }
}
