package norterex;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * The hooks installed in a repository: executable files in {@code core.hooksPath} (or
 * {@code .git/hooks}), leaving out the {@code .sample} files git creates.
 */
public final class HooksInfo {
    @NotNull private final Set<String> names;

    private HooksInfo(@NotNull Set<String> names) {
        this.names = names;
    }

    @NotNull
    public static HooksInfo load(@NotNull RepoConfig repo, @NotNull RemoteTracking settings) {
        // A relative core.hooksPath is taken from the work tree, or from the git dir when bare.
        String hooksPath = repo.getConfig().getString("core", null, "hooksPath");
        File dir = repo.getGitDir().resolve("hooks").toFile();
        if (hooksPath != null) {
            dir = (repo.hasWorkTree() ? repo.getWorkTreeDir() : repo.getGitDir()).resolve(hooksPath).toFile();
        }
        Set<String> names = new TreeSet<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".sample") && repo.getFileSystem().canExecute(file)) {
                    names.add(file.getName());
                }
            }
        }
        return new HooksInfo(names);
    }
}
