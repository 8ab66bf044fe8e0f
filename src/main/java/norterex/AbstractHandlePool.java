package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link HandlePool} that keeps one open handle per directory and counts its users. A handle no
 * one uses stays open for the next {@link #acquire} until {@link #clear()} closes it.
 */
public abstract class AbstractHandlePool implements HandlePool {
    private final Map<Path, RepositoryBase> handles = new HashMap<>();
    private final Map<RepositoryBase, Integer> users = new HashMap<>();

    protected abstract RepositoryBase createRepository(Path dir);

    protected abstract void disposeRepository(RepositoryBase repository);

    @Override
    @NotNull
    public RepositoryBase create(@NotNull Path repoDir) {
        return createRepository(repoDir);
    }

    @Override
    public void dispose(@NotNull RepositoryBase repository) {
        disposeRepository(repository);
    }

    @Override
    @NotNull
    public synchronized RepositoryBase acquire(@NotNull Path repoDir) {
        Path key = repoDir.toAbsolutePath().normalize();
        RepositoryBase handle = handles.get(key);
        if (handle == null) {
            handle = createRepository(key);
            handles.put(key, handle);
        }
        users.merge(handle, 1, Integer::sum);
        return handle;
    }

    @Override
    public synchronized void release(@NotNull RepositoryBase repository) {
        Integer count = users.get(repository);
        if (count == null) {
            // Not from acquire (or already cleared): close it right away.
            disposeRepository(repository);
        }
        else if (count > 1) {
            users.put(repository, count - 1);
        }
        else {
            users.remove(repository);
        }
    }

    /** Closes every handle that no one is using. */
    public synchronized void clear() {
        List<Path> idle = new ArrayList<>();
        handles.forEach((path, handle) -> {
            if (!users.containsKey(handle)) idle.add(path);
        });
        for (Path path : idle) {
            disposeRepository(handles.remove(path));
        }
    }
}
