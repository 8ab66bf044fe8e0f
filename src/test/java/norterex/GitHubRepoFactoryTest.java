/*
 * Makes a git repository with three remotes, then asks GitHubRepoFactory.forConfig which of them
 * the configured hosting accounts claim. The expected remotes and GitHubRepoRefs come out in the
 * order the remotes were added. A configuration with no GitHub account yields null.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which GitHub repositories a repository's remotes find: a github account takes the remotes on its
 * host (github.com when it names none), each naming "owner/repo"; remotes elsewhere are left out.
 */
class GitHubRepoFactoryTest {
    @TempDir
    Path dir;

    /**
     * Only getAccounts is implemented; the other three getters throw
     * UnsupportedOperationException, so the test fails if forConfig reaches them.
     */
    private static HostingPreferences accounts(ConfigEntry... entries) {
        return new HostingPreferences() {
            @NotNull
            @Override
            public HostingProviders getAccounts() {
                return new HostingProviders(List.of(entries));
            }

            @NotNull
            @Override
            public HostingProviderPreference getHostingSettings() {
                throw new UnsupportedOperationException();
            }

            @NotNull
            @Override
            public Display getDisplaySettings() {
                throw new UnsupportedOperationException();
            }

            @NotNull
            @Override
            public Comments getCommentSettings() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Test
    void accountsTakeTheRemotesOnTheirHosts() throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
            // An scp-style SSH remote on github.com; its path "norterex/demo.git" gives owner
            // norterex and repo demo.
            git.remoteAdd().setName("origin").setUri(new URIish("git@github.com:norterex/demo.git")).call();
            // An HTTPS remote on the enterprise host, with no ".git" suffix.
            git.remoteAdd().setName("work").setUri(new URIish("https://git.example.com/team/tool")).call();
            // On gitlab.com, which no account's host matches, so it is left out.
            git.remoteAdd().setName("other").setUri(new URIish("https://gitlab.com/norterex/demo.git")).call();
        }
        final RepoKey key = RepoKey.from(RepoRoot.ofPath(dir, FS.DETECTED));
        // Named github with no host param, so it covers github.com.
        final ConfigEntry github = new ConfigEntry(Map.of("name", "github", "params", "token=t"));
        // The type param makes this a github account under another name, and its host param
        // matches the "work" remote.
        final ConfigEntry enterprise = new ConfigEntry(Map.of("name", "work", "type", "github", "params", "host=git.example.com;url=https://git.example.com/api/v3"));

        final GitHubRepoData config = GitHubRepoFactory.forConfig(key, accounts(github, enterprise));

        assertEquals(List.of(new RemoteName("origin"), new RemoteName("work")), config.getRemotes());
        assertEquals(List.of(new GitHubRepoRef("norterex", "demo"), new GitHubRepoRef("team", "tool")), config.getRepositories());
        // A lone account named gitlab, with no type, gives null rather than an empty
        // configuration.
        assertNull(GitHubRepoFactory.forConfig(key, accounts(new ConfigEntry(Map.of("name", "gitlab")))));
    }
}
