/*
 * Exercises the working-tree status pipeline at several depths. The tests cover WorkingTreeScans
 * over a repository holding many kinds of change, rename detection under its system-property
 * settings, a StatusScanner feeding a StatusCollector and StatusCache directly, and the
 * classification of changed paths by PathChangeFlags and WorkingTreeWalker. WorkingTreeScans keeps
 * the status it has scanned and replaces it only after TreeVisitor.markChanged and flush report a
 * change in the working tree. The tests never register their scans objects, yet unregister each
 * one from the static TreeVisitor in finally, so the code under test registers them and they must
 * not outlive the test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The working-tree status the log's Files view reads: scanned through the status collector, and
 * scanned again only when the working-tree walker finds a reported change that touches it.
 */
class WorkingTreeScansTest {
    @TempDir
    Path tmp;

    @Test
    void statusCountsChangesAndFollowsReportedChanges() throws Exception {
        // The real path is used so that the paths later reported to TreeVisitor match the
        // repository's own.
        final JobTestRepo repo = new JobTestRepo(tmp.toRealPath().resolve("repo"));
        repo.commitFile("gone.txt", "x\n");
        repo.commitFile("moved.txt", "m\n");
        repo.commitFile("kept.txt", "k\n");
        // kept.txt is unchanged on disk; the flag only makes it appear as assume-unchanged.
        repo.git("update-index", "--assume-unchanged", "kept.txt");
        Files.writeString(repo.dir.resolve(".gitignore"), "*.log\n");
        Files.writeString(repo.dir.resolve("a.txt"), "modified\n");
        Files.writeString(repo.dir.resolve("staged.txt"), "s\n");
        repo.git("add", "staged.txt");
        Files.delete(repo.dir.resolve("gone.txt"));
        repo.git("mv", "moved.txt", "renamed.txt");
        Files.writeString(repo.dir.resolve("build.log"), "ignored\n");
        final WorkingTreeScans scans = new WorkingTreeScans(repo.executor);
        try {
            final WorkingTreeStatus status = scans.getStatus(repo.root);
            // Modified a.txt, deleted gone.txt, untracked .gitignore change the working tree;
            // staged.txt, renamed.txt and moved.txt are staged; build.log is ignored.
            assertEquals(3, status.getChangedCount(), status.getEntryMap().keySet().toString());
            // The third argument prints the scanned paths when a count fails.
            assertEquals(3, status.getStagedCount(), status.getEntryMap().keySet().toString());
            assertTrue(status.getEntryMap().containsKey(RepoPath.of("gone.txt")));
            // Ignored and assume-unchanged files are listed as such (the Files view shows them on
            // request); a file added with the content of a removed one is renamed from it.
            assertEquals(StatusType.IGNORED, ((WorkingTreeFile) status.getEntryMap().get(RepoPath.of("build.log"))).getFileState());
            assertEquals(StatusType.ASSUME_UNCHANGED, ((WorkingTreeFile) status.getEntryMap().get(RepoPath.of("kept.txt"))).getFileState());
            assertEquals(RepoPath.of("moved.txt"), ((WorkingTreeFile) status.getEntryMap().get(RepoPath.of("renamed.txt"))).getRename().getSource());
            // The log's working-tree row gets the same status.
            final UpdateDetails details = scans.updateForNewLog(new LogRef(repo.root, new RepositoryHandleFactory(repo.dir).createHandle(repo.dir), null),
                                                                CommitFilter.NONE).getDetails();
            // assertSame proves the log row reuses the scanned status object instead of scanning
            // again.
            assertSame(status, details.getWorkingTreeStatus());
            assertTrue(details.hasIndexChanges() && details.hasWorkTreeChanges());

            // A change made from a shell is seen only once it is reported (a refresh).
            Files.writeString(repo.dir.resolve("new.txt"), "n\n");
            assertSame(status, scans.getStatus(repo.root));
            // A change of the log of a ref below .git is not a working-tree change: no new scan.
            TreeVisitor.markChanged(repo.dir.resolve(".git/logs/refs/heads/x.lock"), ChangeKind.FILE);
            // flush delivers the marked change to the registered scans before the next getStatus.
            TreeVisitor.flush();
            assertSame(status, scans.getStatus(repo.root));
            // A recursive change at the repository root invalidates the kept status; the rescan
            // counts 4 changed paths, the earlier 3 plus new.txt.
            TreeVisitor.markChanged(repo.dir, ChangeKind.RECURSIVE);
            TreeVisitor.flush();
            final WorkingTreeStatus again = scans.getStatus(repo.root);
            assertEquals(4, again.getChangedCount());
            assertTrue(again.getEntryMap().containsKey(RepoPath.of("new.txt")));
        } finally {
            TreeVisitor.unregister(scans);
        }
    }

    @Test
    void missingFileIsRenamedToASimilarUntrackedOneAsTheThresholdAllows() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.toRealPath().resolve("repo"));
        // Nine shared lines and a differing tenth keep moved.txt similar to notes.txt but not
        // identical, so its score falls below 100.
        final String lines = "one\ntwo\nthree\nfour\nfive\nsix\nseven\neight\nnine\n";
        repo.commitFile("notes.txt", lines + "ten\n");
        Files.delete(repo.dir.resolve("notes.txt"));
        Files.writeString(repo.dir.resolve("moved.txt"), lines + "TEN\n");
        final String thresholdKey = Defaults.toSystemKey("renameDetection.similarityThreshold");
        // Three separate scans objects are used because each keeps the first status it scans, so
        // seeing a new property value needs a fresh one.
        final WorkingTreeScans scans = new WorkingTreeScans(repo.executor);
        final WorkingTreeScans strict = new WorkingTreeScans(repo.executor);
        final WorkingTreeScans off = new WorkingTreeScans(repo.executor);
        final String enabledKey = Defaults.toSystemKey("renameDetection.enabled");
        try {
            final DetectedRename rename = ((WorkingTreeFile) scans.getStatus(repo.root).getEntryMap().get(RepoPath.of("moved.txt"))).getRename();
            assertEquals(RepoPath.of("notes.txt"), rename.getSource());
            assertTrue(rename.getScore() < 100, rename.toString());
            // A threshold of 100 accepts only identical content, which moved.txt is not, so the
            // strict scan finds no rename.
            System.setProperty(thresholdKey, "100");
            assertNull(((WorkingTreeFile) strict.getStatus(repo.root).getEntryMap().get(RepoPath.of("moved.txt"))).getRename());
            // with rename detection off, not even the staged move is a rename
            System.clearProperty(thresholdKey);
            System.setProperty(enabledKey, "false");
            // Staging everything turns the deletion and the new file into a staged move.
            repo.git("add", "-A");
            assertNull(((WorkingTreeFile) off.getStatus(repo.root).getEntryMap().get(RepoPath.of("moved.txt"))).getRename());
        } finally {
            // System properties are global to the JVM, so they are cleared even when an assertion
            // fails.
            System.clearProperty(thresholdKey);
            System.clearProperty(enabledKey);
            TreeVisitor.unregister(scans);
            TreeVisitor.unregister(strict);
            TreeVisitor.unregister(off);
        }
    }

    @Test
    void collectorCachesAddedRemovedUntrackedAndMissingFiles() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.toRealPath().resolve("repo"));
        repo.commitFile("removed.txt", "r\n");
        repo.commitFile("missing.txt", "m\n");
        Files.writeString(repo.dir.resolve("added.txt"), "a\n");
        repo.git("add", "added.txt");
        repo.git("rm", "-q", "--cached", "removed.txt");
        Files.delete(repo.dir.resolve("missing.txt"));
        Files.writeString(repo.dir.resolve("a.txt"), "modified\n");
        final RepoConfig config = new RepositoryHandleFactory(repo.dir).createHandle(repo.dir);
        // A single recursive change at the root makes the scanner cover the whole working tree.
        final StatusScanner scanner = StatusScanner.create(StatusSource.of(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE)),
                                                           new StatusOptions(config, null, new MatchConfig(true, false)), ProgressMonitor3.NONE);
        final StatusCache cache = new StatusCache(true);
        final List<String> forwarded = new java.util.ArrayList<>();
        // The listener records the paths the collector passes on instead of caching them.
        final StatusCollector collector = StatusCollector.create(cache, new FilteredStatusListener(ProgressMonitor3.NONE) {
            @Override
            public void onStatus(StatusEntry entry) {
                forwarded.add(entry.getPath().getPath());
            }
        });
        scanner.scan(scanner.getPathMatcher(), collector);
        assertEquals(ChangeType.added, cache.get(RepoPath.of("added.txt")).getType());
        // The staged file carries the object id of its index entry.
        assertTrue(cache.get(RepoPath.of("added.txt")).getObjectId() != null);
        assertEquals(ChangeType.removed, cache.get(RepoPath.of("removed.txt")).getType());
        assertEquals(ChangeType.missing, cache.get(RepoPath.of("missing.txt")).getType());
        // removed.txt is still on disk, but its index state comes first: it is cached once, as removed.
        assertEquals(3, cache.getStatuses().size());
        assertEquals(1, collector.getRemoved().size());
        // Only the modified a.txt reaches the listener; the added, removed and missing files are
        // kept in the cache instead.
        assertEquals(List.of("a.txt"), forwarded);
    }

    @Test
    void changeFlagsOfAdminPaths() {
        // The paths passed to classify are relative to the git directory.
        final PathChangeFlags flags = new PathChangeFlags();
        flags.classify(RepoPath.of("index"), ChangeKind.FILE);
        assertTrue(flags.resetIndex && !flags.resetHead);
        flags.classify(RepoPath.of("refs/heads/main"), ChangeKind.FILE);
        // resetIndex is false again here, so each classify call replaces the previous flags rather
        // than adding to them.
        assertTrue(flags.resetHead && !flags.resetIndex);
        // A lock file under refs does not count as a head change.
        flags.classify(RepoPath.of("refs/heads/main.lock"), ChangeKind.FILE);
        assertTrue(!flags.resetHead);
        flags.classify(RepoPath.of("info/exclude"), ChangeKind.FILE);
        assertTrue(flags.excludeChanged);
        final ChangeSet changes = WorkingTreeWalker.walk(List.of(new ChangeRecord(RepoPath.of("dir/.gitignore"), ChangeKind.FILE),
                                                                 new ChangeRecord(RepoPath.of(".git/HEAD"), ChangeKind.FILE)),
                                                         new RelativePathResolver(tmp, tmp.resolve(".git")));
        // The changed .gitignore becomes a recursive change of its directory, since its ignore
        // rules reach the whole subtree; .git/HEAD yields no record.
        assertEquals(List.of(new ChangeRecord(RepoPath.of("dir"), ChangeKind.RECURSIVE)), changes.getRecords());
        // The change under .git sets both the head flag and the index flag instead.
        assertTrue(changes.isHeadChanged() && changes.isIndexChanged());
    }
}
