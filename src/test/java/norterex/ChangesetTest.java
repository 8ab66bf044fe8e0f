/*
 * Builds one history and loads Changeset from it three times: at a merge commit on main with an
 * untracked file, at the detached root commit, and during an uncommitted merge. The checks cover
 * tip detection, the parent record of a merge, the listed files and the state.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The changeset the commit dialog's amend option rests on: a branch's head is a tip and its
 * parent record names a merge; a detached older commit is no tip; a merge in progress is seen.
 */
class ChangesetTest {
    @TempDir
    Path dir;

    @Test
    void tipsMergesAndDetachedCommits() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        // base is the root commit, kept for the detached checkout later.
        final String base = repo.git("rev-parse", "HEAD");
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("b.txt", "b\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("c.txt", "c\n");
        // main and side have diverged, so this makes a two-parent merge commit whose second parent
        // is side's tip.
        repo.git("merge", "-q", "--no-ff", "-m", "merge", "side");
        // new.txt is untracked, and files() must list exactly this path.
        Files.writeString(repo.dir.resolve("new.txt"), "new\n");

        final Changeset merged = Changeset.load(repo.root);
        assertTrue(merged.branchTipIds().contains(merged.commitId()));
        assertNotNull(merged.parent());
        assertEquals(repo.git("rev-parse", "side"), merged.parent().merge().name(), "the parent record names the merged commit");
        assertEquals(List.of(RepoPath.of("new.txt")), merged.files());
        assertEquals(ChangesetState.NORMAL, merged.state());

        repo.git("checkout", "-q", "--detach", base);
        final Changeset detached = Changeset.load(repo.root);
        assertEquals(ObjectId.fromString(base), detached.commitId());
        assertFalse(detached.branchTipIds().contains(detached.commitId()), "a detached older commit has children");

        // other starts from side and changes b.txt; merging main with --no-commit stops before
        // committing, leaving the merge in progress.
        repo.git("checkout", "-q", "-b", "other", "side");
        Files.writeString(repo.dir.resolve("b.txt"), "other\n");
        repo.git("commit", "-q", "-am", "other");
        repo.git("merge", "--no-commit", "main");
        assertEquals(ChangesetState.MERGING, Changeset.load(repo.root).state());
    }
}
