package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable snapshot of a repository's refs: every ref with the id it points to, the current
 * branch, the HEAD commit and the upstream of each local branch. Also known to callers as the
 * ref snapshot.
 */
public final class RefDatabase {
    private static final RefDatabase EMPTY = new RefDatabase(Collections.emptyMap(), null, null, Collections.emptyMap(), 0);

    private final Map<RefName, CommitId> refs;
    @Nullable private final RefName currentBranch;
    @Nullable private final CommitId headCommit;
    private final Map<RefName, RefName> upstreams;
    private final long refsReadMillis;

    private RefDatabase(Map<RefName, CommitId> refs, @Nullable RefName currentBranch, @Nullable CommitId headCommit,
                        Map<RefName, RefName> upstreams, long refsReadMillis) {
        this.refs = refs;
        this.currentBranch = currentBranch;
        this.headCommit = headCommit;
        this.upstreams = upstreams;
        this.refsReadMillis = refsReadMillis;
    }

    @NotNull
    public static RefDatabase empty() {
        return EMPTY;
    }

    /**
     * Reads all refs but HEAD. With peelTags an annotated tag maps to the commit it tags, else to
     * the tag object.
     */
    @NotNull
    public static RefDatabase read(@NotNull Repository repository, boolean peelTags) {
        long start = System.currentTimeMillis();
        Map<RefName, CommitId> refs = new LinkedHashMap<>();
        try {
            for (Ref ref : repository.getRefDatabase().getRefs()) {
                if (ref.isSymbolic() || ref.getObjectId() == null) {
                    continue;
                }
                refs.put(RefName.of(ref.getName()), peelTags ? resolveRef(repository, ref) : CommitIdConverter.toCommitId(ref.getObjectId()));
            }
        }
        catch (IOException e) {
            throw new GitException(e);
        }
        long millis = System.currentTimeMillis() - start;
        Pair2<RefName, CommitId> head = resolveHead(repository);
        StoredConfig config = repository.getConfig();
        Map<RefName, RefName> upstreams = new HashMap<>();
        for (RefName ref : refs.keySet()) {
            if (ref.isLocalBranch()) {
                String tracking = new BranchConfig(config, Repository.shortenRefName(ref.getFullName())).getTrackingBranch();
                if (tracking != null) {
                    upstreams.put(ref, RefName.of(tracking));
                }
            }
        }
        return new RefDatabase(Collections.unmodifiableMap(refs), head.getFirst(), head.getSecond(), upstreams, millis);
    }

    @NotNull
    public static RefDatabase read(@NotNull Repository repository) {
        return read(repository, true);
    }

    /**
     * first is the branch HEAD points to (null when detached), second the HEAD commit (null when
     * unborn).
     */
    @NotNull
    public static Pair2<RefName, CommitId> resolveHead(@NotNull Repository repository) {
        try {
            Ref head = repository.exactRef(Constants.HEAD);
            if (head == null) {
                return new Pair2<>(null, null);
            }
            RefName branch = head.isSymbolic() ? RefName.of(head.getTarget().getName()) : null;
            ObjectId id = head.getObjectId();
            return new Pair2<>(branch, id != null ? resolveRef(repository, head) : null);
        }
        catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** The commit a ref points to, through annotated tags. */
    @Nullable
    public static CommitId resolveRef(@NotNull Repository repository, @NotNull Ref ref) {
        try {
            Ref peeled = repository.getRefDatabase().peel(ref);
            ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
            return CommitIdConverter.toCommitId(id);
        }
        catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** All refs but HEAD. */
    @NotNull
    public Set<RefName> getRefs() {
        return refs.keySet();
    }

    @NotNull
    public Set<RefName> getAllRefs() {
        return getRefs();
    }

    @NotNull
    public Set<RefName> getRefNames() {
        return getRefs();
    }

    @NotNull
    public Set<RefName> localBranches() {
        Set<RefName> result = new HashSet<>();
        for (RefName ref : refs.keySet()) {
            if (ref.isLocalBranch()) result.add(ref);
        }
        return result;
    }

    /** The id ref points to; HEAD gives the HEAD commit; null for an unknown ref. */
    @Nullable
    public CommitId getCommit(@NotNull RefName ref) {
        return RefName.HEAD.equals(ref) ? headCommit : refs.get(ref);
    }

    @Nullable
    public CommitId resolve(@NotNull RefName ref) {
        return getCommit(ref);
    }

    @Nullable
    public CommitId commitOf(@NotNull RefName ref) {
        return getCommit(ref);
    }

    /** The distinct ids the refs point to. */
    @NotNull
    public Collection<CommitId> getCommits() {
        return new HashSet<>(refs.values());
    }

    @NotNull
    public Set<RefName> getRefsFor(@Nullable CommitId commit) {
        Set<RefName> result = new HashSet<>();
        refs.forEach((ref, id) -> {
            if (id.equals(commit)) result.add(ref);
        });
        return result;
    }

    /** The branch HEAD points to, or null when HEAD is detached. */
    @Nullable
    public RefName getCurrentBranch() {
        return currentBranch;
    }

    @Nullable
    public RefName getHead() {
        return currentBranch;
    }

    @Nullable
    public RefName getHeadRef() {
        return currentBranch;
    }

    @Nullable
    public CommitId getHeadCommit() {
        return headCommit;
    }

    /** The remote-tracking ref a local branch follows (branch.*.remote/merge), or null. */
    @Nullable
    public RefName getUpstream(@NotNull RefName branch) {
        return upstreams.get(branch);
    }

    /** How long reading the refs took. */
    public long getRefsReadMillis() {
        return refsReadMillis;
    }
}
