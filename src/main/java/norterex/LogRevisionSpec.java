package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where a file's log or blame starts: a resolved revision and the file's path there; DEFAULT
 * (both null) starts at HEAD with the file's current path.
 */
public final class LogRevisionSpec {
    public static final LogRevisionSpec DEFAULT = new LogRevisionSpec(null, null);

    private final ResolvedRevision revision;
    private final RepoPath path;

    public LogRevisionSpec(@Nullable ResolvedRevision revision, @Nullable RepoPath path) {
        this.revision = revision;
        this.path = path;
    }

    @Nullable
    public ResolvedRevision getRevision() {
        return revision;
    }
}
