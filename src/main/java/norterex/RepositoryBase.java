package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository directory handed out by a {@link HandleSource}; {@link #release()} (or
 * {@link #close()}) gives it back to that pool.
 */
public abstract class RepositoryBase implements AutoCloseable {
    private final Path path;
    @Nullable
    private final HandleSource pool;

    protected RepositoryBase(@NotNull Path path, @Nullable HandleSource pool) {
        this.path = path;
        this.pool = pool;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public Path getWorkingDirectory() {
        return path;
    }

    /** Frees the resources the handle holds open. */
    public abstract void dispose();

    public void closeRepository() {
        dispose();
    }

    /** Gives the handle back to its pool, or closes it when it has none. */
    public void release() {
        if (pool != null) {
            pool.release(this);
        } else {
            dispose();
        }
    }

    @Override
    public void close() {
        release();
    }
}
