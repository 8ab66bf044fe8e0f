package norterex;

import java.nio.file.Path;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * What ignore and attribute rules are read from: the work tree, its file system, the repository
 * config and the index.
 */
public record ConfigContext(@NotNull Path workTree, @NotNull FS fs, @NotNull Config config, @NotNull IndexSnapshot2 index) {
}
