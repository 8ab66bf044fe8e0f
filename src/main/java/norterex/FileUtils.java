package norterex;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File helpers of the git-svn bridge.
 */
public final class FileUtils {
  private FileUtils() {
  }

  /** @return the children of dir, none when it is no readable directory */
  @NotNull
  public static File[] listFiles(@NotNull File dir) {
    final File[] files = dir.listFiles();
    return files != null ? files : new File[0];
  }

  public static void closeQuietly(@Nullable Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    }
    catch (IOException ignored) {
      // nothing to do
    }
  }

  /** Deletes a directory with its content. */
  public static void deleteDir(@NotNull File dir) {
    try {
      org.eclipse.jgit.util.FileUtils.delete(dir, org.eclipse.jgit.util.FileUtils.RECURSIVE | org.eclipse.jgit.util.FileUtils.SKIP_MISSING);
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }
}
