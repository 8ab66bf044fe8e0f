package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit and blob access on one JGit {@link Repository}: a {@link RevWalk} and its
 * {@link ObjectReader} shared by the callers, plus static helpers to read blobs, find paths in
 * trees and list refs. Failures to read are reported as {@link GitException}.
 */
public final class RefCommits {

    private final Repository repository;
    private final RevWalk revWalk;
    @Nullable
    private final CommitId headId;

    public RefCommits(@NotNull Repository repository) {
        this.repository = repository;
        this.revWalk = new RevWalk(repository);
        CommitId head;
        try {
            head = CommitIdConverter.toCommitId(repository.resolve(Constants.HEAD));
        } catch (IOException e) {
            // Left unset: callers fall back to resolveHead, which reports the failure.
            head = null;
        }
        this.headId = head;
    }

    @NotNull
    public Repository getRepository() {
        return this.repository;
    }

    @NotNull
    public Repository repository() {
        return this.repository;
    }

    @NotNull
    public RevWalk revWalk() {
        return this.revWalk;
    }

    @NotNull
    public RevWalk getRevWalk() {
        return this.revWalk;
    }

    @NotNull
    public ObjectReader objectReader() {
        return this.revWalk.getObjectReader();
    }

    /** Returns a new reader on the repository; the caller closes it. */
    @NotNull
    public ObjectReader newObjectReader() {
        return this.repository.newObjectReader();
    }

    /** Returns a new tree walk on the repository; the caller closes it. */
    @NotNull
    public TreeWalk newTreeWalk() {
        return new TreeWalk(this.repository);
    }

    /** Returns the repository whose index the working tree uses. */
    @NotNull
    public Repository getIndexRepository() {
        return this.repository;
    }

    /** Returns the HEAD commit as resolved when this was made, or null for an unborn HEAD. */
    @Nullable
    public CommitId headCommitId() {
        return this.headId;
    }

    @Nullable
    public CommitId getHeadId() {
        return this.headId;
    }

    /** Returns the commit a tree ref stands for, or null for the index, the empty tree or an unresolvable branch. */
    @Nullable
    public CommitId resolve(@NotNull TreeRef ref) throws GitException {
        if (ref.getCommitId() != null)
            return ref.getCommitId();
        final BranchName branch = ref.getBranch();
        if (branch == null)
            return null;
        try {
            return CommitIdConverter.toCommitId(this.repository.resolve(branch.getName()));
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Resolves HEAD now; null when it does not resolve. */
    @Nullable
    public static CommitId resolveHead(@NotNull RefCommits commits) throws GitException {
        return resolveHead(commits.repository);
    }

    @Nullable
    private static CommitId resolveHead(@NotNull Repository repository) throws GitException {
        try {
            return CommitIdConverter.toCommitId(repository.resolve(Constants.HEAD));
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Parses the commit, or returns null if the repository lacks it. */
    @Nullable
    public static RevCommit findCommit(@NotNull RefCommits commits, @NotNull AnyObjectId id) throws GitException {
        try {
            return commits.revWalk.parseCommit(id);
        } catch (org.eclipse.jgit.errors.MissingObjectException e) {
            return null;
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Parses the commit; a missing commit is a GitException. */
    @NotNull
    public static RevCommit resolve(@NotNull RefCommits commits, @NotNull AnyObjectId id) throws GitException {
        final RevCommit commit = findCommit(commits, id);
        if (commit == null)
            throw new GitException("Commit " + id.name() + " not found");
        return commit;
    }

    /** Returns a tree walk positioned at path in tree, or null if the tree has no such path. */
    @Nullable
    public static TreeWalk treeWalkFor(@NotNull RefCommits commits, @NotNull RepoPath path, boolean recursive, @NotNull RevTree tree) throws GitException {
        try {
            final TreeWalk walk = TreeWalk.forPath(commits.objectReader(), path.getPathString(), tree);
            if (walk != null)
                walk.setRecursive(recursive);
            return walk;
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Returns a tree walk positioned at path in the commit's tree, or null if it has no such path. */
    @Nullable
    public static TreeWalk openTreeWalk(@NotNull RepoPath path, @NotNull CommitId commit, @NotNull RefCommits commits) throws GitException {
        final RevCommit revCommit = resolve(commits, CommitIdConverter.toObjectId(commit));
        return treeWalkFor(commits, path, false, revCommit.getTree());
    }

    /** Returns the content of the file at path in the commit, or null if there is no file there. */
    public static byte @Nullable [] readBlob(@NotNull RepoPath path, @NotNull RevCommit commit, @NotNull RefCommits commits) throws GitException {
        try {
            final RevCommit parsed = commits.revWalk.parseCommit(commit);
            final TreeWalk walk = treeWalkFor(commits, path, false, parsed.getTree());
            if (walk == null || (walk.getRawMode(0) & org.eclipse.jgit.lib.FileMode.TYPE_MASK) != org.eclipse.jgit.lib.FileMode.TYPE_FILE
                    && (walk.getRawMode(0) & org.eclipse.jgit.lib.FileMode.TYPE_MASK) != org.eclipse.jgit.lib.FileMode.TYPE_SYMLINK)
                return null;
            return readBlob(commits, walk.getObjectId(0));
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Same as {@link #readBlob(RepoPath, RevCommit, RefCommits)}. */
    public static byte @Nullable [] readFile(@NotNull RepoPath path, @NotNull RevCommit commit, @NotNull RefCommits commits) throws GitException {
        return readBlob(path, commit, commits);
    }

    /** Returns the content of a blob. */
    public static byte @NotNull [] readBlob(@NotNull RefCommits commits, @NotNull AnyObjectId blobId) throws GitException {
        try {
            return commits.objectReader().open(blobId, Constants.OBJ_BLOB).getCachedBytes(Integer.MAX_VALUE);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Returns the ids of all commits reachable from the ref, the ref's own commit included. */
    @NotNull
    public static Set<CommitId> reachableFrom(@NotNull RefName ref, @NotNull RefCommits commits) throws GitException {
        final Set<CommitId> result = new HashSet<>();
        try (RevWalk walk = new RevWalk(commits.repository)) {
            final ObjectId start = commits.repository.resolve(ref.getFullName());
            if (start == null)
                return result;
            walk.markStart(walk.parseCommit(start));
            for (RevCommit c : walk)
                result.add(CommitIdConverter.toCommitId(c));
        } catch (IOException e) {
            throw new GitException(e);
        }
        return result;
    }

    /** Returns all refs of the repository (HEAD excluded), sorted by name. */
    @NotNull
    public static List<Ref> listRefs(@NotNull Repository repository) throws GitException {
        try {
            final List<Ref> refs = new ArrayList<>(repository.getRefDatabase().getRefs());
            refs.sort((a, b) -> a.getName().compareTo(b.getName()));
            return refs;
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Returns the full names of all refs (HEAD excluded), sorted. */
    @NotNull
    public static List<String> listRefNames(@NotNull Repository repository) throws GitException {
        final List<String> names = new ArrayList<>();
        for (Ref ref : listRefs(repository))
            names.add(ref.getName());
        return names;
    }

    @NotNull
    public static List<String> getRefNames(@NotNull Repository repository) throws GitException {
        return listRefNames(repository);
    }

    @NotNull
    public static Set<String> listRefNameSet(@NotNull Repository repository) throws GitException {
        return new LinkedHashSet<>(listRefNames(repository));
    }

    /** Returns the refs that resolve to an object. */
    @NotNull
    public static Collection<Ref> resolveRefs(@NotNull Repository repository) throws GitException {
        final List<Ref> result = new ArrayList<>();
        for (Ref ref : listRefs(repository)) {
            if (ref.getObjectId() != null)
                result.add(ref);
        }
        return result;
    }

    /** Returns the reflog of the ref, newest first; empty if it has none. */
    @NotNull
    public static List<ReflogEntry> getReflog(@NotNull String refName, @NotNull RefCommits commits) throws GitException {
        try {
            final ReflogReader reader = commits.repository.getRefDatabase().getReflogReader(refName);
            return reader != null ? reader.getReverseEntries() : new ArrayList<>();
        } catch (IOException e) {
            throw new GitException(e);
        }
    }
}
