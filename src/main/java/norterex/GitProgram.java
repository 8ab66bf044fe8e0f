package norterex;

import java.io.InputStream;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * The git executable of a git-svn repository, for what JGit cannot read itself.
 */
public interface GitProgram {
  @NotNull
  InputStream openBlob(@NotNull ObjectId id);
}
