package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository a review action works on.
 */
public interface ReviewActionContext {
    @NotNull
    GitEnvironment getEnvironment();

    /** The context of the repository, whatever the scope of the view. */
    static @NotNull ReviewActionContext of(@NotNull GitEnvironment environment, Object scope) {
        return () -> environment;
    }
}
