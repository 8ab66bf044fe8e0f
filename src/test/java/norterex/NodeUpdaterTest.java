package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Applying a scan to a repository's subtree: stale nodes go, flags and the dirty state are
 * aggregated again.
 */
class NodeUpdaterTest {

    @Test
    void dropsStaleNodesAndAggregatesEntries(@TempDir Path dir) {
        NodeTree tree = new NodeTree();
        RepositoryBase workspace = new RepositoryBase(dir, null) {
            @Override
            public void dispose() {
            }
        };
        TreeNode<RepoNode,RepoValue> root = tree.getOrCreate(RepoPath.ROOT);
        ScanNode owner = new ScanNode(RepoPath.ROOT, null, workspace, ScannedRepo.createWithRepository(dir, null, FS.DETECTED));
        root.setValue(new RepoValue(RepoPath.ROOT, RepoPath.ROOT, RepoPath.ROOT, RepoPath.ROOT, owner, PathAction.NONE, FlagState.NONE, FlagState.NONE, false, 1));
        // Scan 2 reports something below "old", built by scan 1, and below "keep", built by scan 2.
        directory(tree, "old", owner, 1);
        directory(tree, "keep", owner, 2);
        // A nested repository's node with no usable entry left is dropped too.
        RepoPath gone = RepoPath.of("gone");
        ScanNode goneOwner = new ScanNode(gone, owner, workspace, ScannedRepo.createWithRepository(dir.resolve("gone"), null, FS.DETECTED));
        tree.getOrCreate(gone).setValue(new RepoValue(gone, RepoPath.ROOT, RepoPath.ROOT, gone, goneOwner, PathAction.NONE, FlagState.NONE, FlagState.NONE, false, 1));
        RepoPath mod = RepoPath.of("mod");
        root.repos.put("mod", new RepoEntry(mod, mod, owner, 2, StatusType.SUBMODULE, ChangeType.MODIFIED));
        ScanRecord diff = new ScanRecord();
        diff.record(RepoPath.of("old/a"));
        diff.record(RepoPath.of("keep/b"));

        root.walk(new NodeUpdater(root, owner, diff, 2), false);

        assertNull(tree.find(RepoPath.of("old"), false));
        assertNull(tree.find(gone, false));
        assertNotNull(tree.find(RepoPath.of("keep"), false));
        // A modified nested repository makes its parent dirty and sets the conflicts flag.
        assertTrue(root.getValue().isDirty());
        assertEquals(FlagState.SET, root.getValue().getFlagB());
        assertEquals(2, root.getValue().getDepth());
    }

    private static void directory(NodeTree tree, String name, ScanNode owner, int depth) {
        RepoPath path = RepoPath.of(name);
        tree.getOrCreate(path).setValue(new RepoValue(path, path, path, path, owner, PathAction.NONE, FlagState.NONE, FlagState.NONE, false, depth));
    }
}
