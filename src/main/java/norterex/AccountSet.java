/*
 * Matches a repository's remotes against the gitlab accounts in the hosting preferences. For each
 * remote, find takes the first gitlab account on whose host the remote's URL yields a project. The
 * result is kept in three lists: the matched remote names, the project of each such remote at the
 * same index, and one entry per distinct project. Each entry holds the account's host, URL, token
 * and user. Lookups compare projects by their text.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GitLab configuration of a repository: each remote on the host of a gitlab account of
 * hosting-providers.yml ("host" parameter, gitlab.com when none) names a project "owner/name",
 * read with that account.
 */
final class AccountSet implements ProviderConfig {
    static final String PUBLIC_HOST = "gitlab.com";
    private final @NotNull List<RemoteName> remotes;
    private final @NotNull List<AccountEntry> entries;
    private final @NotNull List<HostingRepository> remoteRepositories;

    private AccountSet(@NotNull List<RemoteName> remotes, @NotNull List<AccountEntry> entries, @NotNull List<HostingRepository> remoteRepositories) {
        this.remotes = remotes;
        this.entries = entries;
        this.remoteRepositories = remoteRepositories;
    }

    /** Null when no remote of the repository points to the server of a gitlab account. */
    @Nullable
    static AccountSet find(@NotNull RepoKey key, @NotNull HostingPreferences preferences) {
        final RemoteTracking remoteTracking;
        try {
            // A repository whose remotes can't be read is treated as having no GitLab
            // configuration.
            remoteTracking = RemoteTracking.loadFromPath(key.getRepository().getPath(), new FsCheckedRepositoryValidator(FS.DETECTED));
        } catch (GitException e) {
            return null;
        }
        final List<RemoteName> remotes = new ArrayList<>();
        final List<AccountEntry> entries = new ArrayList<>();
        final List<HostingRepository> remoteRepositories = new ArrayList<>();
        for (RefSettings remote : remoteTracking.getRemotes()) {
            for (ProjectSpec account : preferences.getAccounts().getProjects()) {
                final ProjectInfo info = account.getInfo();
                final String host = info.getParameter("host") != null ? RepoData.hostKey(info.getParameter("host")) : PUBLIC_HOST;
                final GitHubRepoRef project = GitHubRepoFactory.toRepository(remote.getUrl(), host);
                // An account of another type, or one for which toRepository gives no project, is
                // skipped, and the next account is tried.
                if (!info.getType().equals(HostingProvider.GITLAB.getId()) || project == null) {
                    continue;
                }
                remotes.add(remote.getRemoteRefName());
                // The project text splits at its first slash only: "group/sub/app" gives owner
                // "group" and name "sub/app".
                final String[] path = project.toString().split("/", 2);
                final RepositoryRef ref = new RepositoryRef(path[0], path[1]);
                remoteRepositories.add(ref);
                // Two remotes on the same project add only one entry, while remotes and
                // remoteRepositories each grow by one, so those two lists stay index-aligned.
                if (entries.stream().noneMatch(entry -> entry.getKey().toString().equals(ref.toString()))) {
                    // A missing url parameter leaves the URL null, and a missing user parameter
                    // falls back to the account's name.
                    entries.add(new AccountEntry(ref, new RemoteRepo(host, info.getParameter("url") != null ? RemoteUrl.parse(info.getParameter("url")) : null,
                            info.getParameter("token"), info.getParameter("user") != null ? info.getParameter("user") : account.getName())));
                }
                // Only the first matching account serves a remote.
                break;
            }
        }
        return remotes.isEmpty() ? null : new AccountSet(remotes, entries, remoteRepositories);
    }

    /** The projects of the configuration. */
    @NotNull
    static List<HostingRepository> toAccounts(@NotNull ProviderConfig config) {
        return new ArrayList<>(config.getRepositories());
    }

    @NotNull
    @Override
    public List<RemoteName> getRemotes() {
        return remotes;
    }

    @NotNull
    @Override
    public List<HostingRepository> getRepositories() {
        // Built anew on each call from the entries, so each project appears once, in the order it
        // was first found.
        final List<HostingRepository> repositories = new ArrayList<>();
        entries.forEach(entry -> repositories.add(entry.getKey()));
        return repositories;
    }

    /** The project each remote of {@link #getRemotes()} points to, in the same order. */
    @NotNull
    List<HostingRepository> getRemoteRepositories() {
        return remoteRepositories;
    }

    @NotNull
    List<AccountEntry> getEntries() {
        return entries;
    }

    /** The entry of the project, null when the configuration has none. */
    @Nullable
    AccountEntry findEntry(@NotNull HostingRepository project) {
        for (AccountEntry entry : entries) {
            if (entry.getKey().toString().equals(project.toString())) {
                return entry;
            }
        }
        return null;
    }
}
