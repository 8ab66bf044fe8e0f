package norterex;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Kinds of change. One group is how far a change reaches when scanning (NONE/NORMAL: nothing,
 * FILE: one path, SHALLOW: a directory without its subdirectories, RECURSIVE: a whole subtree,
 * SUBMODULE: a nested repository); the others are the change of a path between two trees
 * (CHANGE, ADDITION, DELETION, REMOVAL), status categories (MODIFIED, DELETED, UNTRACKED,
 * STAGED, UNSTAGED), and what an operation did to the repository (CHANGED, UPDATED, REFRESH).
 */
public enum ChangeKind {
    NONE, FILE, SHALLOW, RECURSIVE, SUBMODULE,
    CHANGE, ADDITION, DELETION, REMOVAL,
    MODIFIED, DELETED, UNTRACKED, STAGED, UNSTAGED,
    CHANGED, UPDATED, REFRESH;

    /** Same as {@link #NONE}: unchanged. */
    public static final ChangeKind NORMAL = NONE;

    /** A change of everything below a path: {@link #RECURSIVE}. */
    public static final ChangeKind DEFAULT = RECURSIVE;

    /** Returns the set of the given kinds. */
    @NotNull
    public static Set<ChangeKind> of(@NotNull ChangeKind first, @NotNull ChangeKind... more) {
        return EnumSet.of(first, more);
    }

    /** Returns base together with the given kinds. */
    @NotNull
    public static Set<ChangeKind> of(@NotNull Collection<ChangeKind> base, @NotNull ChangeKind... more) {
        final Set<ChangeKind> result = EnumSet.noneOf(ChangeKind.class);
        result.addAll(base);
        result.addAll(java.util.Arrays.asList(more));
        return result;
    }
}
