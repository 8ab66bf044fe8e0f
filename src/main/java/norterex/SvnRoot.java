package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Where a git-svn repository lives on disk: its directory, its Git directory and the SVN metadata
 * directory inside that ({@code .git/svn}).
 */
public final class SvnRoot {
  private final File path;
  private final File gitDir;
  private final boolean bare;

  private SvnRoot(@NotNull File path, @NotNull File gitDir, boolean bare) {
    this.path = path;
    this.gitDir = gitDir;
    this.bare = bare;
  }

  /** A repository with a working tree at dir and its Git directory in dir/.git. */
  @NotNull
  public static SvnRoot of(@NotNull File dir) {
    return new SvnRoot(dir, new File(dir, ".git"), false);
  }

  /** A bare repository: dir is the Git directory. */
  @NotNull
  public static SvnRoot ofBare(@NotNull File dir) {
    return new SvnRoot(dir, dir, true);
  }

  /** Same as {@link #of}. */
  @NotNull
  public static SvnRoot forDirectory(@NotNull File dir) {
    return of(dir);
  }

  /** Tells whether the SVN metadata directory exists. */
  public boolean isValid() {
    return getMetadataDirectory().isDirectory();
  }

  @NotNull
  public File getPath() {
    return path;
  }

  @NotNull
  public File getGitDir() {
    return gitDir;
  }

  /** The working tree; for a bare repository its directory. */
  @NotNull
  public File getWorkingDir() {
    return path;
  }

  @NotNull
  public File getMetadataDirectory() {
    return new File(gitDir, "svn");
  }

  @NotNull
  public File getMetadataFile() {
    return new File(getMetadataDirectory(), ".metadata");
  }

  /** Tells whether file is an ignore file translated from svn:ignore. */
  public boolean isIgnoreFile(@NotNull File file) {
    return file.getName().equals(org.eclipse.jgit.lib.Constants.GITIGNORE_FILENAME);
  }

  /** @return the path of dir relative to the working tree, with "/" separators ("" for the tree itself) */
  @NotNull
  public String toEntry(@NotNull GitSvnRepository repository, @NotNull File dir) {
    final String root = getWorkingDir().getAbsolutePath();
    final String s = dir.getAbsolutePath();
    return s.length() <= root.length() ? "" : s.substring(root.length() + 1).replace(File.separatorChar, '/');
  }

  /** @return the log file of a branch in the metadata directory; its directory is created */
  @NotNull
  public File fileFor(@NotNull GitSvnRepository repository, @NotNull RefPath branch) {
    final File dir = new File(getMetadataDirectory(), branch.getPath().replace('/', File.separatorChar));
    dir.mkdirs();
    return new File(dir, "unhandled.log");
  }

  /** Creates the metadata directory, which marks the repository as a git-svn one. */
  public void save() {
    final File dir = getMetadataDirectory();
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new SvnException("Cannot create " + dir);
    }
  }

  @Override
  public String toString() {
    return bare ? gitDir.getPath() : path.getPath();
  }
}
