package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Posts a comment on a commit of a GitLab project, on a line of one of its files when a path is
 * given, with the account of the project.
 */
final class CommentTarget implements CommentOperation {
    private final @NotNull GitLabVcsSupport owner;
    private final @NotNull HostingPreferences settings;
    private final @NotNull CommitId commitId;
    private final @Nullable RepoPath path;
    private final @Nullable Integer line;
    private final @NotNull String text;

    CommentTarget(@NotNull GitLabVcsSupport owner, @NotNull HostingPreferences settings, @NotNull CommitId commitId, @Nullable RepoPath path,
                  @NotNull String text) {
        // The short form leaves the line null, so the comment is on the file without a line, or on
        // the commit when the path is null too.
        this(owner, settings, commitId, path, null, text);
    }

    CommentTarget(@NotNull GitLabVcsSupport owner, @NotNull HostingPreferences settings, @NotNull CommitId commitId, @Nullable RepoPath path,
                  @Nullable Integer line, @NotNull String text) {
        this.owner = owner;
        this.settings = settings;
        this.commitId = commitId;
        this.path = path;
        this.line = line;
        this.text = text;
    }

    @Override
    public void run(@NotNull ClientEnvironment environment, @NotNull HostingRepository root, @NotNull OperationContext context,
                    @NotNull RepoConfig localRepository, @NotNull RemoteTracking remoteSettings, @NotNull PromptPolicy prompt,
                    @NotNull ProgressDialog dialog, @NotNull CommitFilter filter, @NotNull Labelled target) throws GitException {
        // The keys note, path, line_type and line are the fields of GitLab's commit comment API;
        // line_type "new" places the comment on the new side of the diff.
        final Map<String, Object> body = new HashMap<>();
        body.put("note", text);
        if (path != null) {
            body.put("path", path.getPath());
            body.put("line_type", "new");
        }
        if (line != null) {
            body.put("line", line);
        }
        // The account is resolved on each run, so the hosting settings are read again for every
        // post.
        owner.getHttpClients().send(account(environment, root, settings), "POST",
                HttpClientPool.project(root) + "/repository/commits/" + commitId.getHash() + "/comments", body);
    }

    /** The account the project of the local repository (environment) is read with. */
    @NotNull
    static RemoteRepo account(@NotNull ClientEnvironment environment, @NotNull HostingRepository project, @NotNull HostingPreferences settings)
            throws GitException {
        // AccountSet.find may give null when no account set is found, and findEntry null when no
        // entry reaches the project; both end in the same GitException naming the project.
        final AccountSet accounts = AccountSet.find(RepoKey.from(environment.getGitEnvironment()), settings);
        final AccountEntry entry = accounts != null ? accounts.findEntry(project) : null;
        if (entry == null) {
            throw new GitException("No GitLab account in hosting-providers.yml reaches " + project + ".");
        }
        return entry.getValue();
    }
}
