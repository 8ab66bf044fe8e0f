package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Set-up for reading working-tree files outside a full scan: the root, attribute lookup, clean
 * filters and the scan flags. Hands out FileInfo buffers that use them.
 */
final class ChangeWalker {
    private final Path root;
    private final AttributeMatcher attributeMatcher;
    private final long flags;
    private final CommandFilters filters;

    private ChangeWalker(Path root, AttributeMatcher attributeMatcher, long flags, CommandFilters filters) {
        this.root = root;
        this.attributeMatcher = attributeMatcher;
        this.flags = flags;
        this.filters = filters;
    }

    /** Without attribute support, files are read without attributes. */
    @NotNull
    static ChangeWalker create(@NotNull Path root, @Nullable AttributeMatcher attributeMatcher, long flags,
                               boolean attributesSupported, @Nullable CommandFilters filters) {
        return new ChangeWalker(root, attributesSupported ? attributeMatcher : null, flags, filters);
    }

    @NotNull
    FileInfo newFileInfo() {
        return new FileInfo(attributeMatcher, filters);
    }

    @NotNull
    Path getRoot() {
        return root;
    }

    long getFlags() {
        return flags;
    }
}
