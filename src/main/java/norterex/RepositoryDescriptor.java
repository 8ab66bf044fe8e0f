package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names one repository of a log window: its directory, the id of the root repository it belongs
 * to, whether it is that root or a submodule, and the descriptor of the repository containing it.
 */
public final class RepositoryDescriptor {

    /** Whether a descriptor stands for a root repository or a submodule. */
    public enum Kind {
        ROOT,
        SUBMODULE;

        public boolean isRoot() {
            return this == ROOT;
        }

        /** Kinds match when they are the same. */
        public boolean matches(@NotNull Kind other) {
            return this == other;
        }
    }

    @NotNull
    private final Path path;
    @NotNull
    private final String rootId;
    @NotNull
    private final Kind kind;
    @Nullable
    private final RepositoryDescriptor parent;

    public RepositoryDescriptor(@NotNull Path path, @NotNull String rootId, @NotNull Kind kind, @Nullable RepositoryDescriptor parent) {
        this.path = path;
        this.rootId = rootId;
        this.kind = kind;
        this.parent = parent;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public String getRootId() {
        return rootId;
    }

    @NotNull
    public Kind getKind() {
        return kind;
    }

    /** The descriptor of the containing repository, or null for a root. */
    @Nullable
    public RepositoryDescriptor getParent() {
        return parent;
    }

    @NotNull
    public RepositoryLocation getLocation() {
        return () -> path;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RepositoryDescriptor)) {
            return false;
        }
        RepositoryDescriptor other = (RepositoryDescriptor) obj;
        return path.equals(other.path) && rootId.equals(other.rootId) && kind == other.kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, rootId, kind);
    }

    @Override
    public String toString() {
        return kind + " " + path + " (root " + rootId + ")";
    }
}
