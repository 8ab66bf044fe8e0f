package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repository action kinds as a list.
 */
public final class RepositoryActionKinds {
    private RepositoryActionKinds() {
    }

    /**
     * Every kind, in menu order.
     */
    @NotNull
    public static List<RepositoryActionKind> all() {
        return List.of(RepositoryActionKind.values());
    }
}
