package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The working tree of a repository as the recent list records it.
 */
public final class WorkingTreeInfo {
    @NotNull
    private final Path path;

    public WorkingTreeInfo(@NotNull Path path) {
        this.path = path;
    }

    @NotNull
    public Path getPath() {
        return path;
    }
}
