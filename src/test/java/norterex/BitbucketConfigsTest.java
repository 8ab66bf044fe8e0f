package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which Bitbucket account a repository's remotes find: a Bitbucket Server account only takes
 * remotes on the host of its url, and the repository is named by the last two steps of the remote's
 * path.
 */
class BitbucketConfigsTest {
    @TempDir
    Path dir;

    private RepoKey repository(String origin) throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
            git.remoteAdd().setName("origin").setUri(new URIish(origin)).call();
        }
        return RepoKey.from(RepoRoot.ofPath(dir, FS.DETECTED));
    }

    private static HostingProviders account(String url) {
        return new HostingProviders(List.of(new ConfigEntry(Map.of("name", "work", "type", "bitbucket-server", "params", "url=" + url))));
    }

    @Test
    void aServerAccountFindsOnlyRemotesOnItsHost() throws Exception {
        final RepoKey key = repository("ssh://git@bitbucket.example.com:7999/app/core.git");

        assertNull(BitbucketConfigs.find(key, account("https://other.example.com"), HostingProvider.BITBUCKET_SERVER));
        final BitbucketConfig config = BitbucketConfigs.find(key, account("https://bitbucket.example.com"), HostingProvider.BITBUCKET_SERVER);
        assertEquals(List.of(new RemoteName("origin")), config.getRemotes());
        assertEquals("app/repos/core", ((BitbucketRepository) config.getRepositories().get(0)).getPath().getPath());
    }
}
