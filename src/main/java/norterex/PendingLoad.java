package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A load of a log graph view that has begun and not yet ended: the repository it loads, its
 * priority (a higher index is described first) and the text its progress shows last.
 */
final class PendingLoad {
    @NotNull
    final GitEnvironment commit;
    final int index;
    /** Written and read under the load's monitor. */
    @Nullable
    String text;

    PendingLoad(@NotNull GitEnvironment commit, int index) {
        this.commit = commit;
        this.index = index;
    }
}
