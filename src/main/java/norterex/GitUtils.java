package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JGit helpers of the git-svn bridge.
 */
public final class GitUtils {
  private GitUtils() {
  }

  /** Takes the GIT_* environment (object directories, ceilings) into the builder. */
  public static void configureBuilder(@NotNull FileRepositoryBuilder builder) {
    builder.readEnvironment();
  }

  /**
   * Opens a blob; one JGit does not find is read through the git program when there is one.
   */
  @NotNull
  public static InputStream openStream(@NotNull Repository repository, @NotNull ObjectRef blob, @Nullable GitProgram git) {
    try {
      return repository.open(blob.getId(), Constants.OBJ_BLOB).openStream();
    }
    catch (MissingObjectException e) {
      if (git != null) {
        return git.openBlob(blob.getId());
      }
      throw SvnException.wrap(e);
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }

  @NotNull
  public static byte[] readBlob(@NotNull Repository repository, @NotNull ObjectRef blob) {
    try {
      return repository.open(blob.getId(), Constants.OBJ_BLOB).getBytes(Integer.MAX_VALUE);
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }

  /** Reads the stream to its end. @return whether that succeeded */
  public static boolean checkStream(@NotNull InputStream in, boolean close) {
    try {
      in.transferTo(java.io.OutputStream.nullOutputStream());
      return true;
    }
    catch (IOException e) {
      return false;
    }
    finally {
      if (close) {
        FileUtils.closeQuietly(in);
      }
    }
  }

  @NotNull
  public static RevCommit parseCommit(@NotNull RevWalk walk, @NotNull ObjectId id) throws IOException {
    return walk.parseCommit(id);
  }

  /** Tells whether command runs as git ("command --version" succeeds). */
  public static boolean isGitCommand(@NotNull String command) {
    try {
      final Process process = new ProcessBuilder(command, "--version").redirectErrorStream(true).start();
      process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
      return process.waitFor() == 0;
    }
    catch (IOException e) {
      return false;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
