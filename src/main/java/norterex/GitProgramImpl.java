package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
      process.getOutputStream().close();
      return process.getInputStream();
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
  }
}
