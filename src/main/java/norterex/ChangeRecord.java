package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * One range of a scan: a path and how far the change reaches from it (FILE: the path,
 * SHALLOW: a directory and its direct entries, RECURSIVE: a whole subtree, SUBMODULE: a
 * nested repository).
 */
public final class ChangeRecord {
    private final RepoPath path;
    private final ChangeKind kind;

    public ChangeRecord(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        this.path = path;
        this.kind = kind;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public ChangeKind getKind() {
        return kind;
    }

    /** Whether this range covers the given path (files directly in a SHALLOW directory count). */
    public boolean covers(@NotNull RepoPath other, boolean ignoreCase) {
        final RepoPath own = ignoreCase ? path.toLowerCase() : path;
        final RepoPath that = ignoreCase ? other.toLowerCase() : other;
        if (own.equals(that))
            return true;
        switch (kind) {
            case RECURSIVE:
            case SUBMODULE:
                return own.isPrefixOf(that);
            case SHALLOW:
                return own.isParentOf(that);
            default:
                return false;
        }
    }

    /** Whether a change at path reaching as far as kind covers the other path. */
    public static boolean affects(@NotNull RepoPath path, @NotNull ChangeKind kind, @NotNull RepoPath other, boolean ignoreCase) {
        return new ChangeRecord(path, kind).covers(other, ignoreCase);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChangeRecord && ((ChangeRecord) o).path.equals(path) && ((ChangeRecord) o).kind == kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, kind);
    }

    @Override
    public String toString() {
        return path + ":" + kind;
    }
}
