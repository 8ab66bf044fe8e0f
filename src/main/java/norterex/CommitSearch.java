/*
 * Checks whether the index holds a change the given filter accepts, walking the tree of HEAD as
 * the first tree beside the index as the second. The search stops at the first accepted entry. A
 * filter that aborts the walk gives a not-found result, while read failures leave as an undeclared
 * IOException.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.errors.StopWalkException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Looks for a staged change: an index entry that the filter accepts when the index is walked
 * beside the tree of HEAD.
 */
public final class CommitSearch {
    private final boolean found;

    private CommitSearch(boolean found) {
        this.found = found;
    }

    @NotNull
    @SneakyThrows(IOException.class)
    public static CommitSearch find(@NotNull RepoConfig repo, @NotNull TreeFilter filter) {
        final Repository repository = repo.getRepository();
        try (TreeWalk walk = new TreeWalk(repository); RevWalk revWalk = new RevWalk(repository)) {
            final ObjectId head = repository.resolve(Constants.HEAD);
            // Without a HEAD commit an empty tree stands in, so every index entry shows as added.
            if (head == null) {
                walk.addTree(new EmptyTreeIterator());
            } else {
                walk.addTree(revWalk.parseCommit(head).getTree());
            }
            walk.addTree(new DirCacheIterator(repository.readDirCache()));
            // Recursive, so next() yields files inside subdirectories rather than stopping at
            // their trees.
            walk.setRecursive(true);
            walk.setFilter(filter);
            // next() is true as soon as one entry passes the filter; the rest is not walked.
            return new CommitSearch(walk.next());
        } catch (StopWalkException e) {
            // A filter that stops the walk, as CommitPredicate2 does once cancelled, counts as
            // nothing found.
            return new CommitSearch(false);
        }
    }

    public boolean isFound() {
        return found;
    }
}
