package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-svn metadata file of a repository ({@code .git/svn/.metadata}, Git config format).
 * git-svn keeps {@code svn-remote.NAME.reposRoot} there; the bridge keeps its own settings in the
 * section "norterex".
 */
public final class Metadata {
  private static final String SECTION = "norterex";

  private final FileBasedConfig config;
  private final GitSvnRepository repository;

  public Metadata(@NotNull File file, @NotNull GitSvnRepository repository) {
    this.config = new FileBasedConfig(file, FS.DETECTED);
    this.repository = repository;
  }

  /** Reads the file; a missing file is empty metadata. */
  public void load() {
    try {
      config.load();
    }
    catch (IOException | ConfigInvalidException e) {
      throw new SvnException("Cannot read " + config.getFile() + ": " + e.getMessage(), e);
    }
  }

  /** Records which program set the repository up. */
  public void setLabel(@NotNull String label) {
    config.setString(SECTION, null, "label", label);
    save();
  }

  @Nullable
  public String getUrlFormatData() {
    return config.getString(SECTION, null, "url-format-data");
  }

  @Nullable
  public String getUrlFormatName() {
    return config.getString(SECTION, null, "url-format");
  }

  @Nullable
  public String getGitCommandName() {
    return config.getString(SECTION, null, "git-command");
  }

  @NotNull
  public SvnLayout getSvnLayout() {
    return SvnLayout.of(config.getString(SECTION, null, "layout"));
  }

  @NotNull
  public SvnHeadState getState() {
    return SvnHeadState.of(config.getString(SECTION, null, "state"));
  }

  public boolean getBoolean(@NotNull String section, @NotNull String name, boolean defaultValue) {
    return config.getBoolean(section, null, name, defaultValue);
  }

  public boolean isCompatibility() {
    return config.getBoolean(SECTION, null, "compatibility", false);
  }

  public void setCompatibility(boolean compatibility) {
    config.setBoolean(SECTION, null, "compatibility", compatibility);
    save();
  }

  /**
   * Tells whether a URL belongs to one of the SVN repositories the metadata knows
   * ({@code svn-remote.*.reposRoot}); with none known every URL does.
   */
  public boolean isSupported(@NotNull SvnRefValue value) {
    boolean anyRoot = false;
    final String url = value.url().toString();
    for (String remote : config.getSubsections("svn-remote")) {
      final String root = config.getString("svn-remote", remote, "reposRoot");
      if (root == null) {
        continue;
      }
      anyRoot = true;
      if (url.equals(root) || url.startsWith(root.endsWith("/") ? root : root + "/")) {
        return true;
      }
    }
    return !anyRoot;
  }

  private void save() {
    config.getFile().getParentFile().mkdirs();
    try {
      config.save();
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }
}
