/*
 * Iterator that reports its position in a collection as progress, and also serves as a progress
 * dialog for work on the current element. Each next() advances index and reports index/size, and
 * nested updates are scaled into the current element's share. The size is taken once at
 * construction; going past it fails the index check.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("PublicMethodWithoutLogging")
public final class ProgressIterator implements Iterator, ProgressDialog {
    public ProgressIterator(@NotNull Collection collection, @NotNull ProgressDialog listener) {
        this.index = -1;
        this.iterator = collection.iterator();
        this.size = collection.size();
        this.listener = listener;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        ++index;
        Assertions.check(index < size);
        update(0, 1);
        return iterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setText(String text) {
        listener.setText(text);
    }

    @Override
    public void update(long value, long maxValue) {
        Assertions.check(value >= 0);
        Assertions.check(maxValue >= 0);
        Assertions.check(value <= maxValue);
        // Scales the element-local fraction into the whole: with size 4 at index 2, update(1, 2)
        // reports (2·2+1)/(4·2) = 5/8.
        listener.update(index * maxValue + value, size * maxValue);
    }

    private final Iterator iterator;
    private final int size;
    private final ProgressDialog listener;
    private int index;
}
