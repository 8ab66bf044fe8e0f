package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The branches of a repository as a menu offers them for a commit: the local branches whose tip
 * it is, the one HEAD is at marked current.
 */
public final class BranchRefs {
    private final RefDatabase refs;

    private BranchRefs(@NotNull RefDatabase refs) {
        this.refs = refs;
    }

    @NotNull
    public static BranchRefs of(@NotNull RepoRoot root) {
        return new BranchRefs(root.getRefStore());
    }

    /** The local branches at the commit, by name. */
    @NotNull
    public List<AnnotatedCommit> getBranchesAt(@NotNull CommitId commit) {
        List<AnnotatedCommit> result = new ArrayList<>();
        for (RefName ref : ListUtil.sorted(refs.getRefsFor(commit), RefComparator.INSTANCE)) {
            if (ref.isLocalBranch()) {
                result.add(new AnnotatedCommit(commit, ref, ref.equals(refs.getHeadRef())));
            }
        }
        return result;
    }
}
