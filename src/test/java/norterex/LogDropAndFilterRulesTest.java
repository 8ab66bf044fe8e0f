package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.AbbreviatedObjectId;
import org.eclipse.jgit.lib.RebaseTodoLine;
import org.junit.jupiter.api.Test;

/**
 * The rules the log's drop menu and content filter rest on: which commit a dragged commit is
 * moved onto, how the rebase list is reordered for it, and which lines of a change a content
 * search looks at.
 */
class LogDropAndFilterRulesTest {

    private static CommitId id(int n) {
        return CommitIdConverter.toCommitId(String.format("%040x", n));
    }

    /** A first-parent line: commits[0] is the top, each next one its parent. */
    private static Commit[] line(int count) {
        final Commit[] commits = new Commit[count];
        for (int i = 0; i < count; i++) {
            commits[i] = Commit.create(id(i + 1), false, PushState.unknown, null, false, true);
        }
        for (int i = 0; i + 1 < count; i++) {
            commits[i].addParent(commits[i + 1]);
        }
        return commits;
    }

    private static DropCallbacks<Commit> rewritableExcept(Set<Commit> fixed) {
        return new DropCallbacks<>() {
            public boolean isRewritable(Commit entry) { return !fixed.contains(entry); }
            public String getKindLabel(Commit entry) { return null; }
            public Commit asCommit(Object item) { return (Commit) item; }
            public List getItems() { return List.of(); }
            public String getCommitMessage(Commit item) { return null; }
        };
    }

    @Test
    void commitMovesOntoTargetOnItsFirstParentLineWhenAllBetweenAreRewritable() {
        final Commit[] c = line(4); // c0 -> c1 -> c2 -> c3
        final DropCallbacks<Commit> all = rewritableExcept(Set.of());

        // Down onto c2 (passing c1), no confirmation wanted for one commit passed.
        Pair<Commit, Boolean> move = CommitResolver.resolveAndFlag(List.of(c[0]), c[2], all);
        assertSame(c[2], move.getFirst());
        assertFalse(move.getSecond());
        // Down over two commits wants a confirmation.
        assertTrue(CommitResolver.resolveAndFlag(List.of(c[0]), c[3], all).getSecond());
        // Up: c3 onto c1.
        assertSame(c[1], CommitResolver.resolveAndFlag(List.of(c[3]), c[1], all).getFirst());
        // Onto its own parent or itself: nothing to move.
        assertNull(CommitResolver.resolveAndFlag(List.of(c[0]), c[1], all).getFirst());
        assertNull(CommitResolver.resolveAndFlag(List.of(c[0]), c[0], all).getFirst());
        // A commit that may not be rewritten on the way blocks the move.
        assertNull(CommitResolver.resolveAndFlag(List.of(c[0]), c[3], rewritableExcept(Set.of(c[1]))).getFirst());
    }

    @Test
    void moveReordersTheRebaseList() {
        final List<RebaseTodoLine> steps = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            steps.add(new RebaseTodoLine(RebaseTodoLine.Action.PICK, AbbreviatedObjectId.fromObjectId(CommitIdConverter.toObjectId(id(i))), "c" + i));
        }
        // Target below: the commit goes first.
        MoveCommitAction.reorder(steps, id(3), id(1), true);
        assertEquals(List.of("c3", "c1", "c2"), steps.stream().map(RebaseTodoLine::getShortMessage).toList());
        // Target above: the commit goes right after the target.
        MoveCommitAction.reorder(steps, id(3), id(1), false);
        assertEquals(List.of("c1", "c3", "c2"), steps.stream().map(RebaseTodoLine::getShortMessage).toList());
    }

    @Test
    void contentSearchLooksAtChangedLinesOnly() throws Exception {
        final byte[] before = "keep\nold line\nkeep too\n".getBytes(StandardCharsets.UTF_8);
        final byte[] after = "keep\nnew line\nkeep too\n".getBytes(StandardCharsets.UTF_8);
        assertTrue(TopoFilter.matchesDiffLines(before, after, MatcherFactory.DEFAULT.createPattern("NEW")));
        assertTrue(TopoFilter.matchesDiffLines(before, after, MatcherFactory.DEFAULT.createPattern("old")));
        assertFalse(TopoFilter.matchesDiffLines(before, after, MatcherFactory.DEFAULT.createPattern("keep")));
    }
}
