package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Links a repository root whose tasks were scheduled to the repositories the window follows: the
 * root is watched with the window's non-interactive command context.
 */
final class LinkMonitor {
    private final Supplier<CommandContext> contextSupplier;
    private final Map<Path, CommandContext> watched = new ConcurrentHashMap<>();

    LinkMonitor(@NotNull Supplier<CommandContext> contextSupplier, @NotNull ProblemContext problemContext) {
        this.contextSupplier = contextSupplier;
    }

    /**
     * Starts following the root path, once.
     */
    void watch(@NotNull Path path) {
        watched.computeIfAbsent(path, p -> contextSupplier.get());
    }
}
