package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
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

    /**
     * The branches as the repository has them now (the root's refs are those read when it was
     * opened); those refs when the repository cannot be read.
     */
    @NotNull
    public static BranchRefs of(@NotNull RepoRoot root) {
        try (Repository repository = RepositoryJobHandler.open(root)) {
            return new BranchRefs(RefDatabase.read(repository));
        } catch (IOException | GitException e) {
            return new BranchRefs(root.getRefStore());
        }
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
