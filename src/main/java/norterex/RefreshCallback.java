package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a graph panel reveals once a background refresh of its log ended: the revelation, unless
 * the panel was reloaded in the meantime (then it is outdated), or it is to be applied anyway.
 */
final class RefreshCallback {
    @Nullable
    final Revelation revelation;
    /** The panel's reload count when the refresh started; -1 to apply it in any case. */
    final int reloads;

    RefreshCallback(@Nullable Revelation revelation, int reloads) {
        this.revelation = revelation;
        this.reloads = reloads;
    }
}
