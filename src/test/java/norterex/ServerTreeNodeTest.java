/*
 * Builds three Bitbucket comments on one commit from records that return fixed values: a commit
 * comment (key 3), a file comment on a.txt (key 1) and a reply to it (key 2). It passes them to
 * the ServerTreeNode grouping methods, along with a map that sends every key to the same account.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

/**
 * Bitbucket Server comments of a commit: commit comments are grouped by commit, file comments are
 * placed at their file, and a reply goes under its parent instead of at the file.
 */
class ServerTreeNodeTest {
    private static final CommitId COMMIT = CommitIdConverter.parse("0123456789abcdef0123456789abcdef01234567");
    private static final GitHubRepoRef REPOSITORY = new GitHubRepoRef("project", "repo");

    /**
     * The record component getKey doubles as the getKey() accessor, so only the key differs
     * between instances.
     */
    record CommitComment(@NotNull Object getKey) implements BitbucketCommitComment {
        public @NotNull CommitId getCommitId() { return COMMIT; }
        public BitbucketComment getParent() { return null; }
        public @NotNull String getText() { return "looks good"; }
        public @NotNull String getAuthor() { return "admin"; }
        public @NotNull Date getDate() { return new Date(0); }
        public @NotNull HostingRepository getRoot() { return REPOSITORY; }
    }

    record FileComment(@NotNull Object getKey, BitbucketComment getParent, int getVersion) implements BitbucketFileComment {
        public @NotNull CommitId getCommitId() { return COMMIT; }
        public @NotNull CommentLocation getLocation() { return new CommentLocation(RepoPath.of("a.txt"), 2); }
        public @NotNull String getText() { return "why?"; }
        public @NotNull String getAuthor() { return "admin"; }
        public @NotNull Date getDate() { return new Date(0); }
        public @NotNull HostingRepository getRoot() { return REPOSITORY; }
    }

    @Test
    void groupsCommitCommentsAndPlacesRepliesUnderTheirParent() throws Exception {
        // CurrentUser as a lambda that knows no account: every lookup returns null.
        final CurrentUser user = accountId -> null;
        // One repository and no remotes.
        final ProviderConfig config = new ProviderConfig() {
            @Override
            public List<RemoteName> getRemotes() {
                return List.of();
            }

            @Override
            public List<HostingRepository> getRepositories() {
                return List.of(REPOSITORY);
            }
        };
        final ServerTreeNode node = new ServerTreeNode(config, RepoKey.from(null), user);
        final FileComment question = new FileComment(1, null, 0);
        // The reply comes before its parent in the list, so the test covers a parent that is met
        // after its reply.
        final List<BitbucketComment> comments = List.of(new CommitComment(3), new FileComment(2, question, 1), question);
        final Map<Object, String> accounts = Map.of(1, "me", 2, "me", 3, "me");

        // The commit maps to a list that holds the single commit comment.
        assertEquals(1, ((List<?>) node.groupComments(comments, accounts, user).get(COMMIT)).size());
        // The table is keyed by commit and path. Of the two file comments on a.txt, just one is
        // counted at the file.
        assertEquals(1, node.collectComments(comments, accounts, null, null, user).get(COMMIT, RepoPath.of("a.txt")).size());
    }
}
