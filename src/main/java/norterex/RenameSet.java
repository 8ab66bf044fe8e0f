package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The renames and copies found among the changes against one parent, by source and by
 * destination path.
 */
public final class RenameSet {
    private final Map<RepoPath, DetectedRename> bySource = new HashMap<>();
    private final Map<RepoPath, DetectedRename> byDestination = new HashMap<>();

    void add(@NotNull RepoPath source, @NotNull RepoPath destination, @NotNull DetectedRename rename) {
        bySource.put(source, rename);
        byDestination.put(destination, rename);
    }

    /** The rename or copy that starts at path, or null. */
    @Nullable
    public DetectedRename findBySource(@NotNull RepoPath path) {
        return bySource.get(path);
    }

    /** The rename or copy that ends at path, or null. */
    @Nullable
    public DetectedRename findByDestination(@NotNull RepoPath path) {
        return byDestination.get(path);
    }
}
