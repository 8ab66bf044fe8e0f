package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the refs of a repository.
 */
public final class RefUtil {
    private RefUtil() {
    }

    /** The names of all refs of the repository. */
    /** Returns the refs of a snapshot. */
    public static @NotNull List<RefName> listRefs(@NotNull RefDatabase refs) {
        return new ArrayList<>(refs.getRefs());
    }

    /**
     * Adds the tags, local branches and remote branches of the repository to the given lists; a
     * null list skips that kind, and one list may be passed for several kinds.
     */
    public static void collectRefs(@Nullable List<RefName> tags, @Nullable List<RefName> localBranches,
                                   @Nullable List<RefName> remoteBranches, @NotNull Repository repository) throws GitException {
        for (String name : RefCommits.listRefNames(repository)) {
            final RefName ref = RefName.of(name);
            final List<RefName> target = ref.isTag() ? tags : ref.isLocalBranch() ? localBranches
                : ref.isRemoteBranch(false) ? remoteBranches : null;
            if (target != null) {
                target.add(ref);
            }
        }
    }

    /**
     * Adds the local branches, remote branches, tags and other refs of the snapshot, each with its
     * commit, to the given lists; a null list skips that kind, and one list may be passed for
     * several kinds. Refs without a commit are left out.
     */
    public static void collectHeads(@NotNull RefDatabase refs, @Nullable List<HeadState> localBranches,
                                    @Nullable List<HeadState> remoteBranches, @Nullable List<HeadState> tags,
                                    @Nullable List<HeadState> others) {
        for (RefName ref : refs.getRefs()) {
            final CommitId commit = refs.getCommit(ref);
            final List<HeadState> target = ref.isLocalBranch() ? localBranches : ref.isRemoteBranch(false) ? remoteBranches
                : ref.isTag() ? tags : others;
            if (commit != null && target != null) {
                target.add(new HeadStateImpl(commit, ref));
            }
        }
    }

    public static @NotNull List<RefName> listRefNamesOf(@NotNull RepoConfig repo) throws GitException {
        final List<RefName> result = new ArrayList<>();
        for (String name : RefCommits.listRefNames(repo.getRepository())) {
            result.add(RefName.of(name));
        }
        return result;
    }

    /**
     * The commits that refs of the repository point at but that its object database cannot read,
     * as after a shallow fetch or in a damaged clone.
     */
    public static @NotNull Collection<CommitId> collectCommits(@NotNull RepoConfig repo) throws GitException {
        final Repository repository = repo.getRepository();
        final List<CommitId> result = new ArrayList<>();
        try (ObjectReader reader = repository.newObjectReader()) {
            for (Ref ref : repository.getRefDatabase().getRefs()) {
                final ObjectId id = ref.getPeeledObjectId() != null ? ref.getPeeledObjectId() : ref.getObjectId();
                if (id != null && !reader.has(id)) {
                    result.add(CommitIdConverter.toCommitId(id));
                }
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
        return result;
    }
}
