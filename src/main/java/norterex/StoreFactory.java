package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the one {@link WorkingTreeStore} of each Git directory.
 */
public final class StoreFactory {
    private static final StoreFactory INSTANCE = new StoreFactory();

    private final Map<Path, WorkingTreeStore> stores = new ConcurrentHashMap<>();

    private StoreFactory() {
    }

    @NotNull
    public static StoreFactory getInstance() {
        return INSTANCE;
    }

    /** The store of the Git directory, created on first use. */
    @NotNull
    public WorkingTreeStore getStore(@NotNull Path gitDir) {
        return stores.computeIfAbsent(gitDir.toAbsolutePath().normalize(), WorkingTreeStore::new);
    }
}
