/*
 * Lists the submodule repositories stored under the modules directory of a git admin directory, as
 * slash-joined names in sorted order.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * The submodules whose repositories git keeps under {@code .git/modules}, by module name (nested
 * names like {@code a/b} included).
 */
public final class SubmoduleInfo {
    @NotNull private final Set<String> names;

    private SubmoduleInfo(@NotNull Set<String> names) {
        this.names = names;
    }

    @NotNull
    public static SubmoduleInfo scan(@NotNull Path gitDir, @NotNull FS fs) {
        Set<String> names = new TreeSet<>();
        File modules = gitDir.resolve("modules").toFile();
        collect(modules, "", fs, names);
        return new SubmoduleInfo(names);
    }

    /**
     * Walks subdirectories depth first. A directory that is a repository adds its name with the
     * current prefix and is not entered. Any other directory is entered with its name added to the
     * prefix, so modules/a/b holding a repository gives a/b.
     */
    private static void collect(@NotNull File dir, @NotNull String prefix, @NotNull FS fs, @NotNull Set<String> names) {
        File[] children = dir.listFiles(File::isDirectory);
        // listFiles gives null when the directory is missing or cannot be listed, so a repository
        // without a modules directory yields no names.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (RepositoryCache.FileKey.isGitRepository(child, fs)) {
                names.add(prefix + child.getName());
            } else {
                collect(child, prefix + child.getName() + "/", fs, names);
            }
        }
    }
}
