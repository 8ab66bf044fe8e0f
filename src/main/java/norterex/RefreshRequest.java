package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The scopes a refresh covers and whether it is full. DEFAULT covers every scope, not fully.
 */
public final class RefreshRequest {
    public static final RefreshRequest DEFAULT = new RefreshRequest(Collections.singleton(RefreshScope.ALL), false);

    @NotNull
    private final Set<RefreshScope> scopes;
    private final boolean full;

    public RefreshRequest(@NotNull Collection<RefreshScope> scopes, boolean full) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.full = full;
    }

    @NotNull
    public Set<RefreshScope> getScopes() {
        return scopes;
    }

    public boolean isFull() {
        return full;
    }
}
