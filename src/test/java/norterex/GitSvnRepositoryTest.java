/*
 * Tests GitSvnRepository against a real Subversion repository made by svnadmin and a git
 * repository made by the git program, both run through run. initialize writes an svn-remote into
 * the git config. findEntry then maps SVN URLs, and commits via their git-svn-id line, to that
 * remote and a path under it. A second initialize for the same remote, or for a new name with the
 * third flag set, throws and adds no entry. A last test reads a blob through GitProgramImpl.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sets a git repository up for a local SVN repository (made with svnadmin, file:// URL) and
 * resolves SVN URLs and commits against its svn-remote.
 */
class GitSvnRepositoryTest {
    @TempDir
    Path tmp;

    /**
     * Booleans are read from the repository's own git config, and executable files and symlinks
     * are always reported as supported.
     */
    private static final RepositorySettings SETTINGS = new RepositorySettings() {
        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean lookupBoolean(GitSvnRepository repo, String section, String key, boolean def) {
            return repo.getRepositoryConfig().getConfig().getBoolean(section, key, def);
        }

        @Override
        public FS getFS() {
            return FS.DETECTED;
        }

        @Override
        public boolean supportsExecutableFiles(File workingDirectory) {
            return true;
        }

        @Override
        public boolean supportsSymlinks(File workingDirectory) {
            return true;
        }
    };

    /**
     * Runs a command in dir and returns its trimmed output, failing the test, with the output as
     * message, on a non-zero exit.
     */
    private String run(Path dir, String... command) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(new ArrayList<>(List.of(command))).directory(dir.toFile()).redirectErrorStream(true);
        // HOME points at the temp directory and GIT_CONFIG_NOSYSTEM is set, so git reads no user
        // or system config from outside it.
        pb.environment().put("HOME", dir.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        // Fixed author and committer let git commit run without any user.name or user.email
        // config.
        pb.environment().put("GIT_AUTHOR_NAME", "A");
        pb.environment().put("GIT_AUTHOR_EMAIL", "a@localhost");
        pb.environment().put("GIT_COMMITTER_NAME", "A");
        pb.environment().put("GIT_COMMITTER_EMAIL", "a@localhost");
        Process p = pb.start();
        // Output is read to its end before waitFor, so a full pipe cannot stall the process;
        // trimming drops the newline rev-parse prints.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void initializeAddsRemoteAndResolvesSvnOrigins() throws Exception {
        Path svn = tmp.resolve("svnrepo");
        run(tmp, "svnadmin", "create", svn.toString());
        String url = svn.toUri().toString().replaceFirst("^file:/+", "file:///").replaceAll("/$", "");
        Path work = Files.createDirectories(tmp.resolve("work"));
        run(work, "git", "init", "-q", "-b", "main");
        Files.writeString(work.resolve("a.txt"), "a\n");
        run(work, "git", "add", "a.txt");
        // The git-svn-id line names url/trunk at revision 3, which getLogEntry later reads back as
        // revision 3 on path "trunk".
        run(work, "git", "commit", "-q", "-m", "import\n\ngit-svn-id: " + url + "/trunk@3 0b5f2a1e-0000-0000-0000-000000000000");
        String head = run(work, "git", "rev-parse", "HEAD");

        GitSvnRepository repo = GitSvnRepository.open(work.toFile(), null, SETTINGS);
        try {
            // Adds a remote named svn at the repository root with the standard layout.
            repo.initialize(new RemoteSpec("svn", SvnUrl.parse(url)), false, false, null, SvnLayout.STANDARD);
            assertTrue(repo.isSvnRoot());
            assertTrue(repo.hasRemotes());

            // A URL under the root maps to the svn remote, with the path relative to the root.
            SvnRemoteEntry entry = repo.findEntry(SvnUrl.parse(url + "/branches/b1/src"));
            assertNotNull(entry);
            assertEquals("svn", entry.getRemote().getName());
            assertEquals("branches/b1/src", entry.getLocation().getPath());
            // A URL outside the remote's root finds no entry.
            assertNull(repo.findEntry(SvnUrl.parse("file:///elsewhere/repo")));

            ObjectRef commit = repo.resolveCommit(new RefPath("refs/heads/main"));
            assertEquals(head, commit.getId().name());
            SvnLogEntry origin = repo.getWorkingCopy().getLogEntry(commit);
            assertNotNull(origin);
            assertEquals(3, origin.getRevision());
            assertEquals("trunk", repo.findEntry(origin).getLocation().getPath());
        } finally {
            repo.close();
        }

        // the remote is in the git config, where a second open finds it
        GitSvnRepository again = GitSvnRepository.open(work.toFile(), null, SETTINGS);
        try {
            // The url is stored exactly as given, without a trailing slash.
            StoredConfig config = again.getRepository().getConfig();
            assertEquals(url, config.getString("svn-remote", "svn", "url"));
            assertEquals(1, again.getRemotes().getEntries().size());
        } finally {
            again.close();
        }
    }

    @Test
    void initializeRejectsDuplicateRemoteAndModeChange() throws Exception {
        Path work = Files.createDirectories(tmp.resolve("work"));
        run(work, "git", "init", "-q", "-b", "main");
        GitSvnRepository repo = GitSvnRepository.open(work.toFile(), null, SETTINGS);
        try {
            RemoteSpec remote = new RemoteSpec("svn", SvnUrl.parse("file:///srv/svn/project"));
            repo.initialize(remote, false, false, null, SvnLayout.STANDARD);
            // Adding the same remote a second time throws.
            assertThrows(SvnException.class, () -> repo.initialize(remote, false, false, null, SvnLayout.STANDARD));
            // Another name on the same URL, with the third flag set, also throws.
            assertThrows(SvnException.class, () -> repo.initialize(new RemoteSpec("other", remote.getUrl()), false, true, null, SvnLayout.STANDARD));
            // Neither failed call left an extra entry.
            assertEquals(1, repo.getRemotes().getEntries().size());
        } finally {
            repo.close();
        }
    }

    @Test
    void readingABlobTheGitProgramCannotFindFails() throws Exception {
        Path work = Files.createDirectories(tmp.resolve("work"));
        run(work, "git", "init", "-q", "-b", "main");
        // openBlob itself does not fail; the IOException only shows once the stream is read.
        InputStream blob = new GitProgramImpl("git", work.resolve(".git").toFile()).openBlob(ObjectId.zeroId());
        assertThrows(IOException.class, blob::readAllBytes);
    }
}
