/*
 * Feeds a hand-written unified diff to CommentParser, driving a GitHubCommentVisitor over one
 * commit and path. The visitor takes comments out of the orphaned CommentIndex when the diff can
 * place them, and adds their views to the placed CommentMultiMap. Comments outside every hunk stay
 * in the index.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Places GitHub comments that have no location on the lines of a commit's diff.
 */
class GitHubCommentVisitorTest {
    /**
     * Traced through the hunk: old 3 "three" is new 3; old 4 is removed; "four!" and "extra" are
     * new 4 and 5; old 5 "five" is new 6.
     */
    private static final String DIFF = String.join("\n",
            "diff --git a/src/A.java b/src/A.java",
            "index 1111111..2222222 100644",
            "--- a/src/A.java",
            "+++ b/src/A.java",
            "@@ -3,4 +3,4 @@ class A {",
            " three",
            "-four",
            "+four!",
            "+extra",
            " five",
            "") ;

    @Test
    void placesOrphanedCommentsOnNewLines() throws Exception {
        CommitId commit = CommitIdConverter.parse("0123456789012345678901234567890123456789");
        RepoPath path = RepoPath.of("src/A.java");
        GitHubRepoRef repo = new GitHubRepoRef("octo", "repo");
        Date date = new Date(0);
        GitHubCommentEntry onContext = new GitHubCommentEntry(repo, 1, commit, new CommentLocation(path, 5), false, "octo", "five", date);
        GitHubCommentEntry onRemoved = new GitHubCommentEntry(repo, 2, commit, new CommentLocation(path, 4), false, "octo", "four", date);
        GitHubCommentEntry outside = new GitHubCommentEntry(repo, 3, commit, new CommentLocation(path, 40), false, "octo", "forty", date);
        CommentIndex orphaned = new CommentIndex();
        orphaned.add(commit, path, onContext);
        orphaned.add(commit, path, onRemoved);
        orphaned.add(commit, path, outside);
        CommentMultiMap placed = new CommentMultiMap();

        new CommentParser(new GitHubCommentVisitor(null, orphaned, commit, placed, Map.of(repo, "me"), null))
                .parse(new ByteArrayInputStream(DIFF.getBytes(StandardCharsets.UTF_8)));

        // Old line 5 ("five") is new line 6; the removed old line 4 has no new line.
        List<CommentView> views = placed.get(commit, path);
        // Only the two entries inside the hunk are placed.
        assertEquals(2, views.size());
        assertEquals(0, views.get(0).getTargetLine());
        assertEquals(6, views.get(1).getTargetLine());
        // Placed comments leave the index, so only the entry outside the hunk is still orphaned.
        assertEquals(Set.of(outside), orphaned.getComments(commit, path));
    }
}
