package norterex;

import java.util.Comparator;

/**
 * Orders repository paths by their '/'-separated text, the order Git keeps index entries in for
 * paths of files.
 */
public final class PathOrder {
    public static final Comparator<RepoPath> DEFAULT = Comparator.comparing(RepoPath::getPath);

    /** Same as {@link #DEFAULT}. */
    public static final Comparator<RepoPath> COMPARATOR = DEFAULT;

    private PathOrder() {
    }
}
