package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Links a repository root whose tasks were scheduled to its known repository entry, so the
 * repository's window follows it.
 */
final class LinkMonitor {
    private final ContextSupplier contextSupplier;

    LinkMonitor(@NotNull ContextSupplier contextSupplier, @NotNull ProblemContext problemContext) {
        this.contextSupplier = contextSupplier;
    }

    /**
     * Hands the root path to a new watcher of the current repositories.
     */
    void watch(@NotNull Path path) {
        contextSupplier.createWatcher().accept(path);
    }
}
