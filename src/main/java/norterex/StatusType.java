package norterex;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Status of a submodule path, or of a path between HEAD and the index.
 */
public enum StatusType {
    UNMODIFIED(' '), STAGED('M'), UNSTAGED('m'), REMOVED('D'), IGNORED('!'), SKIP_WORKTREE('S'),
    INTENT_TO_ADD('a'), INTENT_TO_ADD_STAGED('A'), SUBMODULE('s'), CONFLICTED('U'), UNMERGED('u'),
    /** A file of the working tree that is not in the index and not ignored. */
    UNTRACKED('?'),
    /** An unchanged file that git is told to assume unchanged (update-index --assume-unchanged). */
    ASSUME_UNCHANGED('h');

    private final char code;

    StatusType(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    /**
     * Whether a nested repository with this status can be scanned: it has a status and is still
     * on disk (not REMOVED).
     */
    public static boolean isLoadable(@Nullable StatusType status) {
        return status != null && status != REMOVED;
    }

    public static Set<StatusType> of(StatusType[] types) {
        final Set<StatusType> result = EnumSet.noneOf(StatusType.class);
        for (StatusType type : types)
            result.add(type);
        return result;
    }
}
