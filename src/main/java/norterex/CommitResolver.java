package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Maps commit records to annotated commits, creating each once so that equal records give the
 * very same commit.
 */
public final class CommitResolver {
    private final Function<CommitRecord, AnnotatedCommit> factory;
    private final Map<CommitRecord, AnnotatedCommit> commits = new HashMap<>();

    public CommitResolver(@NotNull Function<CommitRecord, AnnotatedCommit> factory) {
        this.factory = factory;
    }

    @NotNull
    public AnnotatedCommit resolve(@NotNull CommitRecord record) {
        return commits.computeIfAbsent(record, factory);
    }
}
