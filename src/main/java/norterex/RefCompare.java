package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Compares stash rows of the branches view by their keys; null sorts first.
 */
final class RefCompare {
    private RefCompare() {
    }

    static int compare(@Nullable StashEntry stash1, @Nullable StashEntry stash2) {
        return VersionCompare.compare(stash1 != null ? stash1.getStashKey() : null, stash2 != null ? stash2.getStashKey() : null);
    }
}
