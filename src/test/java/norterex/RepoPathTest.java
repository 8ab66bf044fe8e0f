/*
 * Checks RepoPath, a slash-separated path inside a repository: its parent chain down to ROOT,
 * whole-segment prefix tests, and the relativeTo, join and stripPrefix round trip. The last test
 * switches a static parse mode, which all tests share.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RepoPathTest {

    @Test
    void parentsEndAtTheRoot() {
        final RepoPath path = RepoPath.of("a/b/c.txt");
        assertEquals(RepoPath.of("a/b"), path.getParent());
        assertEquals(RepoPath.ROOT, RepoPath.of("a").getParent());
        // ROOT has no parent, so a loop over getParent ends after ROOT.
        assertNull(RepoPath.ROOT.getParent());
        // "/" parses to the ROOT instance itself, not an equal copy.
        assertSame(RepoPath.ROOT, RepoPath.of("/"));
        assertEquals("c.txt", path.getName());
        assertEquals(RepoPath.of("a"), path.getFirstSegment());
        assertEquals(path, RepoPath.child(RepoPath.of("a/b"), "c.txt"));
        // child takes one segment, so a name containing a slash throws.
        assertThrows(IllegalArgumentException.class, () -> RepoPath.child(RepoPath.ROOT, "a/b"));
    }

    @Test
    void prefixesMatchWholeSegments() {
        final RepoPath git = RepoPath.of(".git");
        assertTrue(git.isPrefixOf(RepoPath.of(".git/modules/x")));
        assertTrue(git.isPrefixOf(git));
        // ".git" is no prefix of ".gitignore": matching stops at whole segments, not characters.
        assertFalse(git.isPrefixOf(RepoPath.of(".gitignore")));
        assertTrue(RepoPath.ROOT.isPrefixOf(git));
        assertTrue(RepoPath.of("a").isParentOf(RepoPath.of("a/b")));
        // isParentOf is true only for the direct parent, one segment up.
        assertFalse(RepoPath.of("a").isParentOf(RepoPath.of("a/b/c")));
    }

    @Test
    void relativePathsAndJoinAreInverse() {
        final RepoPath base = RepoPath.of(".git/modules");
        final RepoPath full = RepoPath.of(".git/modules/sub/HEAD");
        final RepoPath rel = full.relativeTo(base);
        assertEquals(RepoPath.of("sub/HEAD"), rel);
        assertEquals(full, RepoPath.join(base, rel));
        assertEquals(RepoPath.ROOT, base.stripPrefix(base));
        // A path that does not start with the prefix gives null; the prefix itself gives ROOT.
        assertNull(RepoPath.of(".gitmodules").stripPrefix(RepoPath.of(".git")));
        assertEquals(RepoPath.of("sub/HEAD"), full.skipSegment(RepoPath.of(".git/modules")));
        assertEquals(Path.of("/w", "a", "b"), RepoPath.resolve(Path.of("/w"), RepoPath.of("a/b")));
        // Resolving ROOT returns the base directory unchanged.
        assertEquals(Path.of("/w"), RepoPath.resolve(Path.of("/w"), RepoPath.ROOT));
    }

    @Test
    void strictModeRejectsMalformedPaths() {
        try {
            RepoPath.configure(RepoPath.MODE_STRICT);
            assertThrows(IllegalArgumentException.class, () -> RepoPath.parse("a//b"));
            assertThrows(IllegalArgumentException.class, () -> RepoPath.parse("a/../b"));
            assertEquals(RepoPath.of("a/b"), RepoPath.parse("a/b"));
        } finally {
            // The mode is static, so the finally resets it with null and later tests see the
            // default.
            RepoPath.configure(null);
        }
        // The default mode tolerates the double and trailing slashes that strict mode rejects.
        assertEquals(RepoPath.of("a/b"), RepoPath.parse("a//b/"));
    }
}
