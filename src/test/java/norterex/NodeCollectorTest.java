/*
 * Builds a NodeTree by hand: a root repository node, a nested "sub" repository, a "sub/deep"
 * repository owned by sub's ScanNode, and a plain "dir" directory owned by the root's. It then
 * records submodule entries on root and on "dir". Walking the root with a NodeCollector must yield
 * exactly "sub" then "dir/mod". Both are entries of the root's scan, whether or not a node exists
 * for them. "sub/deep" is left out because it hangs under the nested scan.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finding the repositories nested directly under a repository's node.
 */
class NodeCollectorTest {

    @Test
    void collectsNestedRepositoriesWithoutDescending(@TempDir Path dir) {
        NodeTree tree = new NodeTree();
        // The anonymous subclass only gives dispose an empty body.
        RepositoryBase workspace = new RepositoryBase(dir, null) {
            @Override
            public void dispose() {
            }
        };
        TreeNode<RepoNode,RepoValue> root = repositoryNode(tree, RepoPath.ROOT, null, workspace, dir);
        ScanNode owner = root.getRepoNode();
        RepoPath sub = RepoPath.of("sub");
        ScanNode subOwner = repositoryNode(tree, sub, owner, workspace, dir).getRepoNode();
        // A repository inside the nested one belongs to the nested repository's own scan.
        repositoryNode(tree, RepoPath.of("sub/deep"), subOwner, workspace, dir);
        RepoPath plain = RepoPath.of("dir");
        // "dir" carries the root's ScanNode as owner and gets no ScanNode of its own, so it is an
        // ordinary directory in the root's scan.
        tree.getOrCreate(plain).setValue(new RepoValue(plain, plain, plain, plain, owner, PathAction.NONE, FlagState.NONE, FlagState.NONE, false, 1));
        // Entries with a status: "sub" has its node already, "dir/mod" has none yet.
        tree.getOrCreate(RepoPath.ROOT).repos.put("sub", new RepoEntry(sub, sub, owner, 1, StatusType.SUBMODULE, ChangeType.NONE));
        RepoPath mod = RepoPath.of("dir/mod");
        tree.getOrCreate(plain).repos.put("mod", new RepoEntry(mod, mod, owner, 1, StatusType.SUBMODULE, ChangeType.NONE));

        List<RepoPath> results = new ArrayList<>();
        root.walk(new NodeCollector(root, results), false);

        assertEquals(List.of(sub, mod), results);
    }

    /**
     * Creates or reuses the tree node at path and gives it a new ScanNode chained to parent, which
     * is null for the top node. It stores a RepoValue of depth 1 owned by that ScanNode. Every
     * ScanNode is built over the same directory dir; only the tree path differs.
     */
    private static TreeNode<RepoNode,RepoValue> repositoryNode(NodeTree tree, RepoPath path, @Nullable ScanNode parent, RepositoryBase workspace, Path dir) {
        TreeNode<RepoNode,RepoValue> node = tree.getOrCreate(path);
        ScanNode owner = new ScanNode(path, parent, workspace, ScannedRepo.createWithRepository(dir, null, FS.DETECTED));
        node.setValue(new RepoValue(path, RepoPath.ROOT, RepoPath.ROOT, path, owner, PathAction.NONE, FlagState.NONE, FlagState.NONE, false, 1));
        return node;
    }
}
