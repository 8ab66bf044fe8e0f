package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The repository tree's bookkeeping of the repository list: one node per item, under its folder.
 */
class RepositoryNodeTest {

    @Test
    void treeFollowsListAndMovesNodes(@org.junit.jupiter.api.io.TempDir Path dir) {
        final RepoLister lister = new RepoLister();
        final Repository2 top = lister.addRepository(dir.resolve("top"), true, null);
        final RepositoryNode root = RepositoryNode.createRoot(lister);
        assertEquals(1, root.getChildren().size());

        // Items added later get their node when the children are listed, once.
        final RepositoryNode folderNode = root.addChild(new RepositoryFolder("work"));
        final RepositoryFolder folder = folderNode.getFolder();
        final Repository2 inner = lister.addRepository(dir.resolve("inner"), true, folder);
        assertEquals(2, root.getChildren().size());
        final List children = folderNode.getChildren();
        assertEquals(1, children.size());
        final RepositoryNode innerNode = (RepositoryNode) children.get(0);
        assertSame(inner, innerNode.getRepository());
        assertSame(innerNode, folderNode.addChild(inner));

        // A moved node leaves its old parent and is not listed twice.
        final RepositoryNode topNode = root.addChild(top);
        topNode.setParent(folderNode);
        assertEquals(2, folderNode.getChildren().size());
        assertEquals(1, root.getChildren().size());
        assertSame(folderNode, topNode.getParent());

        // The tree drops a node once the list has dropped its item.
        lister.removeRepository(inner);
        innerNode.remove();
        assertNull(innerNode.getParent());
        assertEquals(1, folderNode.getChildren().size());
    }

    @Test
    void addingKnownPathReturnsEntryAndOpeningInitializes(@org.junit.jupiter.api.io.TempDir Path dir) {
        final RepoLister lister = new RepoLister();
        final Repository2 repo = lister.addRepository(dir.resolve("a"), true, null);
        assertSame(repo, lister.addRepository(dir.resolve("a/../a"), false, null));
        assertTrue(repo.isBroken());

        lister.setOpen(java.util.Set.of(repo), WindowMode.main, true);
        assertTrue(repo.isInitialized() && repo.isOpened());
        lister.setOpen(java.util.Set.of(repo), WindowMode.main, false);
        assertEquals(java.util.Set.of(repo), lister.getPreviousRepositories());
    }
}
