package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the filter requests of git for the filter drivers it is registered for (its keys): the
 * content of a path is written to the request's target.
 */
public interface FilterProcessor {
    @NotNull
    Set getKeys();

    /**
     * Null when the processor leaves the request's target as it was written.
     */
    @Nullable
    FilterResult process(@NotNull Object relativePath, @NotNull FilterInput input, @NotNull PromptPolicy prompt, @NotNull ProgressDialog progressDialog,
                         @NotNull CommitFilter commitFilter) throws GitException;
}
