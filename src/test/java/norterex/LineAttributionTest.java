package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the annotate view rests on: which commit each line of a revision is given to, and how
 * a line is followed from one revision to another, on the file of {@link BlameViewTest}.
 */
class LineAttributionTest {
    @TempDir
    Path dir;

    private LineAttribution annotate() throws Exception {
        Path repo = BlameViewTest.makeRepository(dir);
        try (org.eclipse.jgit.lib.Repository repository = new FileRepositoryBuilder().setWorkTree(repo.toFile()).build()) {
            return new Annotator(new ClientRequest(repo), new RefCommits(repository), BlameGenerator.additionToleranceProp.getValue())
                    .generate(RepoPath.parse("f.txt"), null, ProgressDialog.NONE, CommitFilter.DEFAULT);
        }
    }

    private static List<String> authors(LineAttribution attribution, Revision revision) {
        return attribution.createContent(revision, java.text.DateFormat.getDateInstance(), "f.txt").getLines().stream()
                .map(line -> line.getRevision().getAuthor()).toList();
    }

    /** Each revision shows its own lines, each given to the commit that last changed it. */
    @Test
    void eachRevisionGivesItsLinesToTheirCommits() throws Exception {
        LineAttribution attribution = annotate();
        List<Revision> revisions = attribution.getRevisions();

        assertEquals(List.of("first", "second", "third"), revisions.stream().map(r -> r.getMessage().trim()).toList());
        assertEquals(List.of("Alice", "Alice", "Alice", "Alice"), authors(attribution, revisions.get(0)));
        assertEquals(List.of("Alice", "Bob", "Alice", "Alice", "Bob"), authors(attribution, revisions.get(1)));
        // The re-indented line goes to the commit that re-indented it, and tells what it was modified from.
        AnnotatedLine first = attribution.createContent(revisions.get(2), java.text.DateFormat.getDateInstance(), "f.txt").getLines().get(0);
        assertEquals(revisions.get(2), first.getRevision());
        assertEquals(revisions.get(0), first.getAnnotation().getPredecessorSlot() != null ? attribution.getRevision(first.getAnnotation().getPredecessorSlot()) : null);
    }

    /** A line is followed across revisions: unchanged, modified, or not there (an added line). */
    @Test
    void linesAreFollowedAcrossRevisions() throws Exception {
        LineAttribution attribution = annotate();
        List<Revision> revisions = attribution.getRevisions();
        Revision first = revisions.get(0);
        Revision third = revisions.get(2);

        assertEquals(2, attribution.transformLine(2, third, first));
        assertEquals(1, attribution.transformLine(1, third, first));
        assertEquals(1, attribution.transformLine(1, first, third));
        // "five" was added by Bob: the first revision has no counterpart.
        assertNull(attribution.transformLine(4, third, first));
        assertNull(attribution.transformLine(9, third, first));
    }
}
