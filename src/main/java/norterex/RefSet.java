package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a repository state with the commit each points to.
 */
public final class RefSet {
    @NotNull
    private final Map<RefName, Commit> refs;

    public RefSet(@NotNull Map<RefName, Commit> refs) {
        this.refs = Map.copyOf(refs);
    }

    /**
     * Null when the state has no such ref.
     */
    @Nullable
    public Commit resolve(@NotNull RefName name) {
        return refs.get(name);
    }
}
