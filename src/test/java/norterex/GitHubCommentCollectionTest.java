/*
 * Builds a one-commit git repository and makes three GitHub comment entries on its head commit. It
 * then runs them through GitHubCommentCollection.collectComments and checks the line each view
 * lands on. The repository data is an anonymous GitHubRepoData whose only non-empty list holds the
 * single GitHubRepoRef, and the user lookup answers null for every account id.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Places GitHub line comments of a commit made with git: located ones at their line, the others
 * by the commit's diff.
 */
class GitHubCommentCollectionTest {
    @TempDir
    Path tmp;

    @Test
    void placesCommentsByTheCommitsDiff() throws Exception {
        JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.commitFile("a.txt", "new\nbase\n");
        // The hash printed by rev-parse becomes the CommitId, so every entry is tied to exactly
        // the commit just made.
        CommitId commit = CommitIdConverter.fromObjectId(ObjectId.fromString(repo.git("rev-parse", "HEAD")));
        RepoPath path = RepoPath.of("a.txt");
        GitHubRepoRef ref = new GitHubRepoRef("octo", "repo");
        Date date = new Date(0);
        GitHubCommentEntry located = new GitHubCommentEntry(ref, 1, commit, new CommentLocation(path, 1), true, "octo", "new", date);
        GitHubCommentEntry moved = new GitHubCommentEntry(ref, 2, commit, new CommentLocation(path, 1), false, "octo", "base", date);
        GitHubCommentEntry unmatched = new GitHubCommentEntry(ref, 3, commit, new CommentLocation(path, 7), false, "octo", "gone", date);
        // No account id resolves to a user here.
        CurrentUser user = accountId -> null;
        GitHubRepoData config = new GitHubRepoData() {
            @Override
            public List<RemoteName> getRemotes() {
                return List.of();
            }

            @Override
            public List<HostingRepository> getRepositories() {
                return List.of(ref);
            }

            @Override
            public List<HostingEntry> getEntries() {
                return List.of();
            }

            @Override
            public List<HostingRepository> getRemoteRepositories() {
                return List.of();
            }
        };
        GitHubCommentCollection collection = new GitHubCommentCollection(config, RepoKey.from(repo.root), user);

        // The environment factory ignores the mode and always uses the repository's own clients.
        CommentMultiMap placed = collection.collectComments(List.of(located, moved, unmatched), Map.of(ref, "me"),
                repo.root, (environment, mode) -> repo.clients.createClientEnvironment(environment), user);

        // Old line 1 ("base") is new line 2; old line 7 is not in the diff and is shown at line 0.
        List<Integer> lines = placed.get(commit, path).stream().map(CommentView::getTargetLine).toList();
        // The expected list also fixes the order: views come back as located, moved, unmatched,
        // the order the entries were passed in.
        assertEquals(List.of(1, 2, 0), lines);
    }
}
