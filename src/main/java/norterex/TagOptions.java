package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asked when a feature branch is integrated into its base by a rebase and the base was rebased
 * since the feature started.
 */
public interface TagOptions {

    /**
     * @return true to rebase only the commits after the recorded base commit
     */
    boolean handleDivergedBase(@NotNull RefName base);
}
