package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * The order refs are listed in: HEAD first, then local branches, remote branches, tags and any
 * other refs, each group by full name.
 */
public enum RefOrder implements Comparator<RefName> {
    INSTANCE;

    @Override
    public int compare(@NotNull RefName a, @NotNull RefName b) {
        final int byKind = Integer.compare(rank(a), rank(b));
        return byKind != 0 ? byKind : a.compareTo(b);
    }

    private static int rank(@NotNull RefName ref) {
        if (ref.isDetached()) {
            return 0;
        }
        if (ref.isLocalBranch()) {
            return 1;
        }
        if (RefName.isRemote(ref)) {
            return 2;
        }
        if (ref.isTag()) {
            return 3;
        }
        return 4;
    }
}
