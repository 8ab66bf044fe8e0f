package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The uncommitted changes of a repository as the commit dialog commits them: the commit they go on
 * (HEAD, null before the first commit) and its parent record, the tips of the local branches (the
 * current one even before its first commit, as null), whether a merge is being finished, and the
 * changed and untracked files.
 */
record Changeset(@NotNull GitEnvironment root, @Nullable ObjectId commitId, @NotNull Set<ObjectId> branchTipIds, @NotNull ChangesetState state,
                 @Nullable ChangesetParent parent, @NotNull List<RepoPath> files) {

    /** Reads the changeset of the repository now. */
    @NotNull
    static Changeset load(@NotNull GitEnvironment root) throws IOException {
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build(); Git git = new Git(repository)) {
            final ObjectId head = repository.resolve(Constants.HEAD);
            final Set<ObjectId> tips = new HashSet<>();
            for (Ref ref : repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS)) {
                tips.add(ref.getObjectId());
            }
            final Ref headRef = repository.exactRef(Constants.HEAD);
            if (headRef != null && headRef.isSymbolic()) {
                tips.add(head);
            }
            ChangesetParent parent = null;
            if (head != null) {
                try (RevWalk walk = new RevWalk(repository)) {
                    final RevCommit commit = walk.parseCommit(head);
                    parent = new ChangesetParent(head, commit.getParentCount() > 1 ? commit.getParent(1).copy() : null);
                }
            }
            final RepositoryState repositoryState = repository.getRepositoryState();
            final ChangesetState state = repositoryState == RepositoryState.MERGING || repositoryState == RepositoryState.MERGING_RESOLVED
                    ? ChangesetState.MERGING : ChangesetState.NORMAL;
            final Status status = git.status().call();
            final Set<String> paths = new TreeSet<>();
            paths.addAll(status.getUncommittedChanges());
            paths.addAll(status.getUntracked());
            return new Changeset(root, head, tips, state, parent, paths.stream().map(RepoPath::of).toList());
        } catch (GitAPIException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
