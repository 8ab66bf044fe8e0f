/*
 * Supplies one repository's log walk with its start commits, the shallow commits to hide, the SVN
 * support and parent lookups. The factory method reads the shallow commits from the object
 * database, converts each to a CommitId and bundles them with the commits of the ref database. The
 * object is also its own ParentLookup. Both parent queries go through one RevWalk that is created
 * lazily and shared under the object's lock. Grafts are never reported, so parents always come as
 * recorded in the commits.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The walk options of one repository's log: the commits of its refs, its shallow commits (shown
 * as cut off), the parents as recorded in the commits (no grafts) and its SVN bridge.
 */
final class WalkOptions implements LogOptions, ParentLookup {

    @NotNull
    private final Repository repository;
    @NotNull
    private final Collection<CommitId> commits;
    @NotNull
    private final Set<CommitId> shallow;
    @Nullable
    private final SvnSupport svnSupport;
    @Nullable
    private RevWalk parents;

    private WalkOptions(@NotNull Repository repository, @NotNull Collection<CommitId> commits, @NotNull Set<CommitId> shallow,
                        @Nullable SvnSupport svnSupport) {
        this.repository = repository;
        this.commits = commits;
        this.shallow = shallow;
        this.svnSupport = svnSupport;
    }

    @NotNull
    static WalkOptions of(@NotNull RepoConfig repo, @NotNull RefDatabase refs) throws GitException {
        final Set<CommitId> shallow = new HashSet<>();
        try {
            for (ObjectId id : repo.getRepository().getObjectDatabase().getShallowCommits()) {
                shallow.add(CommitIdConverter.toCommitId(id));
            }
        } catch (IOException e) {
            // A failure to read the shallow commits aborts construction, so no options object
            // exists with a partial hidden set.
            throw new GitException(e);
        }
        return new WalkOptions(repo.getRepository(), refs.getCommits(), shallow, repo.getSvnSupport());
    }

    @NotNull
    @Override
    public ParentLookup getWalkMode() {
        return this;
    }

    @NotNull
    @Override
    public Set<CommitId> getHiddenIds() {
        // The shallow ids serve as the hidden ids; the set built in the factory method is handed
        // out as is.
        return shallow;
    }

    @Nullable
    @Override
    public SvnSupport getStats() {
        return svnSupport;
    }

    @NotNull
    @Override
    public Collection<CommitId> getCommits() {
        return commits;
    }

    @Nullable
    @Override
    public CommitId firstParent(@NotNull CommitId id) {
        return parent(id, 0);
    }

    @Nullable
    @Override
    public CommitId secondParent(@NotNull CommitId id) {
        return parent(id, 1);
    }

    @Nullable
    @Override
    public Graft graft(@NotNull CommitId id) {
        // Always null: parents come only from the commits themselves.
        return null;
    }

    /**
     * The log walk asks for the parents of every commit it reaches, so one walk parses them all and
     * keeps each parsed commit.
     */
    @Nullable
    private synchronized CommitId parent(@NotNull CommitId id, int index) throws GitException {
        // The walk is made on the first lookup and reused after that. The synchronized method
        // keeps two callers from using it at once.
        if (parents == null) {
            parents = new RevWalk(repository);
        }
        try {
            final RevCommit commit = parents.parseCommit(CommitIdConverter.toObjectId(id));
            // Index 0 is the first parent and 1 the second. A root commit with no parents gives
            // null for both. A commit with one parent gives null for index 1.
            return commit.getParentCount() > index ? CommitIdConverter.toCommitId(commit.getParent(index)) : null;
        } catch (IOException e) {
            throw new GitException(e);
        }
    }
}
