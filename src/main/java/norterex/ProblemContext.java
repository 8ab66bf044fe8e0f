package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers the problems the user asked not to be warned about again, by id.
 */
public interface ProblemContext {
    boolean isDismissed(@NotNull String id);

    void setDismissed(@NotNull String id);
}
