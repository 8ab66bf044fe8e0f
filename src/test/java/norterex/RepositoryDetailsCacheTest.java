/*
 * Writes a repository-cache.xml in the older XML layout, opens RepositoryDetailsCache on its
 * directory, and checks that the XML file is gone afterwards. Later opens must still return that
 * repository's details, so the entries were written out before the XML was deleted.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository details cache takes over the entries of the old XML file once: it writes them
 * to repository-cache and deletes the XML file.
 */
class RepositoryDetailsCacheTest {
    @Test
    void legacyXmlIsConvertedToTheBinaryFile(@TempDir Path dir) throws Exception {
        final Path repo = dir.resolve("repo");
        // Each entry is named "root-" followed by the repository path, so details are looked up by
        // that path. A _NULL_ value must read back as false.
        Files.writeString(dir.resolve("repository-cache.xml"), "<cache>\n"
            + "  <element name=\"root-" + repo + "\" type=\"@Details\">\n"
            + "    <element name=\"ahead\" value=\"2\"/><element name=\"behind\" value=\"1\"/>\n"
            + "    <element name=\"branch\" value=\"main\"/><element name=\"bare\" value=\"false\"/>\n"
            + "    <element name=\"aheadBehindBranch\" value=\"main\"/><element name=\"localModifications\" value=\"true\"/>\n"
            + "    <element name=\"incomingRemoteCommits\" type=\"_NULL_\"/>\n"
            + "  </element>\n"
            + "</cache>\n");

        RepositoryDetailsCache.open(dir, () -> { });
        assertFalse(Files.exists(dir.resolve("repository-cache.xml")));

        // The XML is already deleted here, so these values can only come from the converted file.
        final RepositoryDetails details = RepositoryDetailsCache.open(dir, () -> { }).getDetails(repo, false);
        assertEquals(2, details.getAhead());
        assertEquals(1, details.getBehind());
        assertEquals("main", details.getBranch());
        assertTrue(details.isLocalModifications());
        assertFalse(details.isIncomingRemoteCommits());
        // A path with no entry gives null.
        assertNull(RepositoryDetailsCache.open(dir, () -> { }).getDetails(dir.resolve("other"), false));
    }
}
