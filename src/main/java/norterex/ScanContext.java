/*
 * Bundles four values fixed at construction and returns each unchanged through its getter, so a
 * scan can carry the repository state it reads as one object.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * The repository state a scan reads its submodule information from: the working tree, file
 * system, config and index.
 */
public final class ScanContext {
    private final Path workTree;
    private final FS fileSystem;
    private final Config config;
    private final IndexSnapshot2 index;

    /**
     * Stores the given references without copying them, so later changes to the mutable JGit
     * Config are seen through getConfig.
     */
    public ScanContext(@NotNull Path workTree, @NotNull FS fileSystem, @NotNull Config config, @NotNull IndexSnapshot2 index) {
        this.workTree = workTree;
        this.fileSystem = fileSystem;
        this.config = config;
        this.index = index;
    }

    @NotNull
    public Path getWorkTree() {
        return workTree;
    }

    @NotNull
    public FS getFileSystem() {
        return fileSystem;
    }

    @NotNull
    public Config getConfig() {
        return config;
    }

    @NotNull
    public IndexSnapshot2 getIndex() {
        return index;
    }
}
