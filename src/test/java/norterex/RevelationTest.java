/*
 * Checks Revelation.discardIfOutdated on one revelation, before and after it gets a payload,
 * against two stub contexts. The two stubs behave the same in every method, so in this test only
 * their identity tells them apart.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

/**
 * A revelation worked out in one graph context is dropped when another context is asked to show
 * it, and kept in its own context or while it has no payload.
 */
class RevelationTest {

    @Test
    void discardsRevelationWorkedOutInAnotherContext() {
        GraphContext shown = new Context();
        GraphContext other = new Context();
        Revelation revelation = new Revelation(new CommitId(new byte[CommitId.LENGTH]), null, SelectionMode.SET);

        // With no payload yet, the revelation is kept even for a context it was never tied to.
        assertSame(revelation, Revelation.discardIfOutdated(revelation, other));

        // The payload records the context the revelation was worked out in, which gives the check
        // something to compare against from here on.
        revelation.setPayload(new RevelationPayload(shown));
        assertSame(revelation, Revelation.discardIfOutdated(revelation, shown));
        // The same instance asked through the other context comes back as null instead of the
        // revelation.
        assertNull(Revelation.discardIfOutdated(revelation, other));
    }

    /**
     * Minimal GraphContext: never disposed, always active, nothing selected and no current graph.
     * Hit testing throws, so the test would fail if the code under test asked for it.
     */
    private static final class Context implements GraphContext {
        @Override
        public boolean isDisposed() {
            return false;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public @NotNull HitTester getHitTester() {
            throw new UnsupportedOperationException();
        }

        @Override
        public @NotNull Collection getSelectedCommits() {
            return Collections.emptySet();
        }

        @Override
        public @NotNull ItemSelection getSelected() {
            return CommitRefs.EMPTY;
        }

        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void addDisposeListener(@NotNull Runnable listener) {
        }

        @Override
        public Graph getCurrentGraph() {
            return null;
        }

        @Override
        public boolean update(Graph graph, CacheEntry entry, boolean recreated, GraphUpdate update) {
            return false;
        }
    }
}
