package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How an operation asks the user, and where it reports what it changed. {@link #AUTO} asks
 * nothing and reports to nobody.
 */
public interface PromptPolicy {
    PromptPolicy AUTO = (target, change, refresh) -> {
    };

    /**
     * Reports that the operation changed the target (a repository or files) in the given way.
     */
    void notifyChanged(@NotNull Object target, @NotNull Object change, boolean refresh);
}
