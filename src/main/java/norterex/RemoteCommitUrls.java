package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The web page of a commit, derived from the URL of the repository's remote "origin"
 * (https://host/path or git@host:path, with or without .git): https://host/path/commit/ID.
 * Repositories without such a remote have none.
 */
public final class RemoteCommitUrls implements CommitUrlProvider {
    private static final Pattern HTTP = Pattern.compile("https?://(?:[^@/]+@)?([^/]+)/(.+?)(?:\\.git)?/?");
    private static final Pattern SCP = Pattern.compile("(?:ssh://)?[^@/]+@([^:/]+)[:/](.+?)(?:\\.git)?/?");

    @Nullable
    @Override
    public String getCommitUrl(@NotNull RepoRoot repo, @NotNull CommitId commitId) {
        final String remote;
        try (Repository repository = RepoConfig.openRepository(repo.getPath(), org.eclipse.jgit.util.FS.DETECTED)) {
            remote = repository.getConfig().getString("remote", "origin", "url");
        } catch (Exception e) {
            return null;
        }
        return remote != null ? toCommitUrl(remote, commitId.getHash()) : null;
    }

    @Nullable
    static String toCommitUrl(@NotNull String remoteUrl, @NotNull String hash) {
        for (Pattern pattern : new Pattern[]{HTTP, SCP}) {
            final Matcher matcher = pattern.matcher(remoteUrl);
            if (matcher.matches()) {
                return "https://" + matcher.group(1) + "/" + matcher.group(2) + "/commit/" + hash;
            }
        }
        return null;
    }
}
