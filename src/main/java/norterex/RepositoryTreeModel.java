package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of one root repository and its submodules in a log window: which descriptors are
 * registered, which of them are open, the one shown, and the root that failed to open, if any.
 */
public final class RepositoryTreeModel {
    @NotNull
    private final RepositoryDescriptor rootDescriptor;
    private final Map<RepositoryDescriptor, OpenRepository> repositories = new LinkedHashMap<>();
    @Nullable
    private OpenRepository repository;
    @Nullable
    private RepoRoot failedRoot;

    public RepositoryTreeModel(@NotNull RepositoryDescriptor rootDescriptor) {
        this.rootDescriptor = rootDescriptor;
    }

    @NotNull
    public RepositoryDescriptor getRootDescriptor() {
        return rootDescriptor;
    }

    @NotNull
    public String getRootId() {
        return rootDescriptor.getRootId();
    }

    @NotNull
    public Path getPath() {
        return rootDescriptor.getPath();
    }

    /**
     * Registers a descriptor of this root and returns it; a descriptor of another root is refused
     * with null.
     */
    @Nullable
    public synchronized RepositoryDescriptor register(@NotNull RepositoryDescriptor descriptor) {
        if (!descriptor.getRootId().equals(getRootId())) {
            return null;
        }
        if (!repositories.containsKey(descriptor)) {
            repositories.put(descriptor, null);
        }
        return descriptor;
    }

    /** Forgets the descriptor and its open repository. */
    public synchronized void remove(@NotNull RepositoryDescriptor descriptor) {
        OpenRepository removed = repositories.remove(descriptor);
        if (removed != null && removed == repository) {
            repository = null;
        }
    }

    /** The open repository of the descriptor, or null when it is not open. */
    @Nullable
    public synchronized OpenRepository findRepository(@NotNull RepositoryDescriptor descriptor) {
        return repositories.get(descriptor);
    }

    /** The repository shown for this model; null before one is open. */
    @Nullable
    public synchronized OpenRepository getRepository() {
        return repository;
    }

    /** The open repositories of this model, in the order their descriptors were registered. */
    @NotNull
    public synchronized List<OpenRepository> getRepositories() {
        List<OpenRepository> result = new ArrayList<>();
        for (OpenRepository open : repositories.values()) {
            if (open != null) {
                result.add(open);
            }
        }
        return result;
    }

    /** Records the repository as open and makes it the one shown. */
    public synchronized void setRepository(@NotNull OpenRepository repository) {
        repositories.put(repository.getDescriptor(), repository);
        this.repository = repository;
    }

    /** The root that could not be opened; null once opening works. */
    public synchronized void setFailedRoot(@Nullable RepoRoot failedRoot) {
        this.failedRoot = failedRoot;
    }
}
