/*
 * Gathers open pull requests and commit comments for every Bitbucket repository in the provider
 * config, then passes them to the model in one step. load lists each repository's open pull
 * requests through read, which uses resolve to find the head commit locally and falls back to a
 * built page URL. It then lists the comments on each requested commit through readComment. All
 * results go into maps local to the call, so the model is only written after every repository has
 * been read.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads the open pull requests of a repository's Bitbucket repositories (Cloud:
 * {@code pullrequests}, Server: {@code pull-requests}) into its hosting configuration: the pull
 * requests by their head commit, their threads and their branch-tree entries. A pull request whose
 * head commit the local repository lacks is left out, as the log can't show it. The comments on
 * the commits asked for are read with them, those on lines of files placed at their lines.
 */
final class BitbucketPullRequests {
    /**
     * Holds only static methods and is never instantiated.
     */
    private BitbucketPullRequests() {
    }

    /**
     * Every thread uses the first remote of the config, and every comment is given the config's
     * login.
     */
    static void load(@NotNull HostingConfiguration model, @NotNull Repository git, @NotNull Collection<CommitId> commits,
                     @NotNull SessionProvider sessions) throws GitException {
        final BitbucketConfig config = (BitbucketConfig) model.getProviderConfig();
        final Map<CommitId, PullRequestInfo> pullRequests = new HashMap<>();
        final Set<CommentNode> threads = new LinkedHashSet<>();
        final Map<Object, PullRequestInfo> entries = new HashMap<>();
        final List<BitbucketComment> comments = new ArrayList<>();
        final Map<Object, String> logins = new HashMap<>();
        // Repositories are read in config order, and the LinkedHashSet keeps the threads in that
        // order.
        for (HostingRepository hosted : config.getRepositories()) {
            final BitbucketRepository repository = (BitbucketRepository) hosted;
            final HostingProvider kind = repository.getKind();
            for (Object value : repository.getApi().getValues(repository.getPullRequestsPath() + "?state=OPEN")) {
                final PullRequestEntry pullRequest = read(kind, (JSONObject) value, config, repository, git);
                if (pullRequest != null) {
                    // Two pull requests with the same head commit share one key here, so the later
                    // one replaces the earlier; both still get a thread.
                    pullRequests.put(pullRequest.getCommitId(), pullRequest);
                    threads.add(kind == HostingProvider.BITBUCKET ? new BitbucketPullRequestEntry(pullRequest, repository, config.getRemotes().get(0))
                            : new BitbucketServerPullRequest(pullRequest, repository, config.getRemotes().get(0)));
                    // Keys look like "workspace/slug#7", so equal numbers in different
                    // repositories stay apart.
                    entries.put(repository + "#" + pullRequest.getNumber(), pullRequest);
                }
            }
            // With no requested commits, no comment requests are sent for this repository.
            for (CommitId commitId : commits) {
                for (Object value : repository.getApi().getValues(BitbucketCommentRequest.commentsPath(repository, commitId))) {
                    final BitbucketComment comment = readComment(kind, (JSONObject) value, repository, commitId);
                    comments.add(comment);
                    logins.put(comment.getKey(), config.getLogin());
                }
            }
        }
        // A GitException thrown by any repository ends the call before this line, leaving the
        // model as it was.
        model.setData(threads, entries, model.groupComments(comments, logins, model.user),
                model.collectComments(comments, logins, model.getRepoKey().getRepository(), sessions, model.user), model.getCommentMap());
        model.setPullRequests(pullRequests);
    }

    @Nullable
    private static PullRequestEntry read(@NotNull HostingProvider kind, @NotNull JSONObject json, @NotNull BitbucketConfig config,
                                         @NotNull BitbucketRepository repository, @NotNull Repository git) throws GitException {
        final boolean cloud = kind == HostingProvider.BITBUCKET;
        // Cloud nests the head under source.commit.hash, while Server puts it at
        // fromRef.latestCommit.
        final String hash = cloud ? BitbucketApi.string(json, "source", "commit", "hash") : BitbucketApi.string(json, "fromRef", "latestCommit");
        final String branch = cloud ? BitbucketApi.string(json, "source", "branch", "name") : BitbucketApi.string(json, "fromRef", "displayId");
        final ObjectId head = resolve(git, hash);
        // The pull request is skipped when its head is not in the local repository or it names no
        // source branch.
        if (head == null || branch == null) {
            return null;
        }
        // A missing or non-numeric id makes parseLong throw NumberFormatException.
        final long number = Long.parseLong(String.valueOf(json.get("id")));
        String url = cloud ? BitbucketApi.string(json, "links", "html", "href") : null;
        // Server lists its page links under links.self as an array, and the first one is used.
        if (!cloud && json.get("links") instanceof JSONObject links && links.get("self") instanceof JSONArray self && !self.isEmpty()) {
            url = BitbucketApi.string(self.get(0), "href");
        }
        if (url == null) {
            // With no link in the JSON, Server pull request 7 of project KEY gets
            // projects/KEY/repos/slug/pull-requests/7 below the config's web URL.
            final RepoPath page = cloud ? RepoPath.resolve(repository.getWebUrl(), "pull-requests/" + number)
                    : RepoPath.join(RepoPath.of("projects"), RepoPath.append(repository.getPath(), "pull-requests/" + number));
            url = RemoteUrl.resolve(config.getWebUrl(), page).toString();
        }
        final String title = json.get("title") != null ? String.valueOf(json.get("title")) : "";
        // Any state other than OPEN, including a missing one (read as "null"), marks the entry as
        // closed.
        return new PullRequestEntry(number, title, CommitIdConverter.toCommitId(head), branch, !"OPEN".equals(String.valueOf(json.get("state"))), url);
    }

    /**
     * A comment on the commit as Cloud (content.raw, user, created_on) or Server (text, author, createdDate) lists it; on a
     * line of a file when it names one (Cloud: inline.path and .to, Server: anchor.path and .line).
     */
    @NotNull
    private static BitbucketComment readComment(@NotNull HostingProvider kind, @NotNull JSONObject json, @NotNull BitbucketRepository repository,
                                             @NotNull CommitId commitId) {
        final boolean cloud = kind == HostingProvider.BITBUCKET;
        // Server sends createdDate as epoch milliseconds, which the Number branch below handles;
        // Cloud's created_on goes to parseDate.
        final Object created = json.get(cloud ? "created_on" : "createdDate");
        // String.valueOf turns a missing author or text into the string "null".
        final String author = String.valueOf(cloud ? BitbucketApi.string(json, "user", "nickname") : BitbucketApi.string(json, "author", "name"));
        final String text = String.valueOf(cloud ? BitbucketApi.string(json, "content", "raw") : json.get("text"));
        final Date date = created instanceof Number millis ? new Date(millis.longValue()) : GitHubCommitComment.parseDate(created);
        // Only a comment whose place names a path becomes a file note; a missing line or version
        // becomes 0.
        if (json.get(cloud ? "inline" : "anchor") instanceof JSONObject place && place.get("path") != null) {
            final Object line = place.get(cloud ? "to" : "line");
            return new BitbucketFileNote(repository, json.get("id"), commitId, new CommentLocation(RepoPath.of(String.valueOf(place.get("path"))),
                    line instanceof Number number ? number.intValue() : 0), json.get("version") instanceof Number version ? version.intValue() : 0,
                    author, text, date);
        }
        return new BitbucketNote(repository, json.get("id"), commitId, author, text, date);
    }

    /** The commit of a full or abbreviated hash (Cloud answers 12 digits) in the local repository. */
    @Nullable
    private static ObjectId resolve(@NotNull Repository git, @Nullable String hash) throws GitException {
        // Only 4 to 40 hex digits are accepted, so branch names and other refs never reach
        // resolve.
        if (hash == null || !hash.matches("[0-9a-fA-F]{4,40}")) {
            return null;
        }
        try {
            // The "^{commit}" suffix peels tags to their commit; an unknown hash makes resolve
            // return null.
            return git.resolve(hash + "^{commit}");
        } catch (IOException e) {
            return null;
        }
    }
}
