/*
 * Maps each git-svn reference to the SVN reference it follows and to the URL and revision last
 * fetched. These are stored as the keys svn-ref, url, revision and path under a subsection named
 * by the reference's path. The constructor loads the file once. Each write edits the in-memory
 * config and saves the whole file right away, so reads through this object see the last write
 * without reloading.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the SVN references in {@code .git/svn/refs} (Git config format, one subsection
 * {@code ref "PATH"} per reference).
 */
final class MetaStoreImpl implements MetaStore {
  private static final String SECTION = "ref";

  private final FileBasedConfig config;

  MetaStoreImpl(@NotNull GitSvnRepository repository) {
    config = new FileBasedConfig(new File(repository.getRoot().getMetadataDirectory(), "refs"), FS.DETECTED);
    try {
      config.load();
    }
    catch (IOException | ConfigInvalidException e) {
      // A failed load is thrown unchecked as an SvnException that keeps the cause.
      throw new SvnException(e.getMessage(), e);
    }
  }

  @Override
  @Nullable
  public RefPath find(@NotNull RefPath ref) {
    final String target = config.getString(SECTION, ref.getPath(), "svn-ref");
    return target != null ? new RefPath(target) : null;
  }

  @Override
  public void add(@NotNull RefPath ref) {
    // A reference that is its own SVN reference has svn-ref pointing at its own path; the
    // remote-location put writes it the same way.
    config.setString(SECTION, ref.getPath(), "svn-ref", ref.getPath());
    save();
  }

  @Override
  public void remove(@NotNull RefPath ref) {
    // Drops every key of the reference, url and revision included.
    config.unsetSection(SECTION, ref.getPath());
    save();
  }

  @Override
  @Nullable
  public SvnRefValue getRefValue(@NotNull RefPath ref) {
    final String url = config.getString(SECTION, ref.getPath(), "url");
    // The value exists only when a url key does; a missing revision key reads as -1.
    return url != null ? new SvnRefValue(SvnUrl.parse(url), config.getLong(SECTION, ref.getPath(), "revision", -1)) : null;
  }

  @Override
  public void put(@NotNull RefPath branch, @NotNull SvnRefValue value, @NotNull RefPath target) {
    // Clearing the subsection first drops keys left by an earlier put, such as the path written by
    // the remote-location form.
    config.unsetSection(SECTION, branch.getPath());
    config.setString(SECTION, branch.getPath(), "svn-ref", target.getPath());
    setValue(branch, value);
  }

  @Override
  public void put(@NotNull RefPath branch, @NotNull SvnRefValue value, @NotNull RemoteLocation location) {
    config.unsetSection(SECTION, branch.getPath());
    config.setString(SECTION, branch.getPath(), "svn-ref", branch.getPath());
    config.setString(SECTION, branch.getPath(), "path", location.getPath());
    setValue(branch, value);
  }

  private void setValue(@NotNull RefPath branch, @NotNull SvnRefValue value) {
    config.setString(SECTION, branch.getPath(), "url", value.url().toString());
    config.setLong(SECTION, branch.getPath(), "revision", value.revision());
    save();
  }

  private void save() {
    // Creates the file's directory when it is missing, so the save has somewhere to write.
    config.getFile().getParentFile().mkdirs();
    try {
      config.save();
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }
}
