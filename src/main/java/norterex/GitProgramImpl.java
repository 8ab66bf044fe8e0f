/*
 * Reads a blob by running the configured git command's cat-file against an explicit Git directory,
 * and returns git's standard output as the stream. The stream checks git's exit code once the
 * output ends, so a failed call turns up as an IOException on the final read rather than as a
 * short blob.
 */
package norterex;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Runs "git cat-file" in the repository's Git directory.
 */
final class GitProgramImpl implements GitProgram {
  private final String command;
  private final File gitDir;

  GitProgramImpl(@NotNull String command, @NotNull File gitDir) {
    this.command = command;
    this.gitDir = gitDir;
  }

  @Override
  @NotNull
  public InputStream openBlob(@NotNull ObjectId id) {
    try {
      final Process process = new ProcessBuilder(command, "--git-dir=" + gitDir.getAbsolutePath(), "cat-file", "blob", id.name())
          .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // Git gets no input, so its standard input is closed at once.
      process.getOutputStream().close();
      return new FilterInputStream(process.getInputStream()) {
        @Override
        public int read() throws IOException {
          return checkExit(super.read());
        }

        @Override
        public int read(@NotNull byte[] b, int off, int len) throws IOException {
          return checkExit(super.read(b, off, len));
        }

        private int checkExit(int result) throws IOException {
          // A negative count means end of stream; only then does it wait for git, and a non-zero
          // exit turns that end into an error instead of a normal end.
          if (result < 0) {
            try {
              if (process.waitFor() != 0) {
                throw new IOException("git cat-file blob " + id.name() + " exited with code " + process.exitValue());
              }
            }
            catch (InterruptedException e) {
              Thread.currentThread().interrupt();
              throw new InterruptedIOException("Interrupted waiting for git cat-file");
            }
          }
          return result;
        }
      };
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }
}
