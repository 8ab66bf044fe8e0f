/*
 * Wraps a collection so that each for-each loop over it gets a fresh ProgressIterator, which
 * reports the loop's position to the given listener as elements are taken.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("PublicMethodWithoutLogging")
public final class ProgressIterable implements Iterable {
    private final Collection collection;
    private final ProgressDialog listener;

    public ProgressIterable(@NotNull Collection collection, @NotNull ProgressDialog listener) {
        this.collection = collection;
        this.listener = listener;
    }

    @Override
    public Iterator iterator() {
        return new ProgressIterator(collection, listener);
    }
}
