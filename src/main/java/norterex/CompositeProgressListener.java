/*
 * Fans progress reports out to two listeners. combine returns the first listener itself when the
 * second is null, so a wrapper exists only when there really are two. Every update and text change
 * goes to the first listener, then to the second.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("PublicMethodWithoutLogging")
public class CompositeProgressListener implements ProgressDialog {
    @NotNull
    public static ProgressDialog combine(@NotNull ProgressDialog listener, @Nullable ProgressDialog second) {
        return second != null ? new CompositeProgressListener(listener, second) : listener;
    }

    private CompositeProgressListener(@NotNull ProgressDialog first, @NotNull ProgressDialog second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void update(long value, long maxValue) {
        first.update(value, maxValue);
        second.update(value, maxValue);
    }

    @Override
    public void setText(@Nullable String text) {
        first.setText(text);
        second.setText(text);
    }

    private final ProgressDialog first;
    private final ProgressDialog second;
}
