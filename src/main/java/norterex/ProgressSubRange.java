/*
 * Maps a sub-task's progress onto the slice [from, to] of max equal units in a parent progress
 * dialog. The factory methods check their bounds, and the Started variants at once report zero so
 * the parent shows the slice start. update scales each value/maxValue pair into parent units and
 * forwards it. Results outside 0..m are logged and dropped, and a ConsistencyException from the
 * parent is rethrown with the slice bounds added.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("PublicMethodWithoutLogging")
public final class ProgressSubRange implements ProgressDialog {
    private static final Logger2 LOG = LogFactory.getLogger("progress.range");

    public static final boolean DEBUG_PROGRESS = Defaults.getBoolean("q.debugProgress", false);

    /**
     * Slot from of to equal slots: range(p, 1, 4) covers [1, 2]/4, that is 25% to 50%.
     */
    public static ProgressDialog range(@NotNull ProgressDialog parent, long from, long to) {
        Assertions.check(from >= 0);
        Assertions.check(from < to);

        return scaledRange(parent, from, from + 1, to);
    }

    public static ProgressDialog rangeStarted(@NotNull ProgressDialog parent, long from, long to) {
        Assertions.check(from >= 0);
        Assertions.check(from < to);

        ProgressDialog dialog = range(parent, from, to);
        dialog.update(0, 1);
        return dialog;
    }

    public static ProgressDialog scaledRange(@NotNull ProgressDialog parent, long from, long to, long max) {
        Assertions.check(from >= 0);
        Assertions.check(to >= 0);
        Assertions.check(max > 0);
        Assertions.check(from <= to);

        return new ProgressSubRange(parent, from, to, max);
    }

    public static ProgressDialog scaledRangeStarted(@NotNull ProgressDialog parent, long from, long to, long max) {
        Assertions.check(from >= 0);
        Assertions.check(to >= 0);
        Assertions.check(max > 0);
        Assertions.check(from <= to);

        ProgressDialog dialog = new ProgressSubRange(parent, from, to, max);
        dialog.update(0, 1);
        return dialog;
    }

    @Override
    public void setText(String text) {
        delegate.setText(text);
    }

    @Override
    public void update(long value, long maxValue) {
        Assertions.check(value >= 0);
        Assertions.check(maxValue >= 0);
        Assertions.check(value <= maxValue);

        if (DEBUG_PROGRESS) {
            LOG.debug("[from, to]/max: [" + from + ", " + to + "]/" + max + "; value/maxValue: " + value + "/" + maxValue + " - " + BuildFlags.describe(this) + ", parent: " + BuildFlags.describe(delegate));
        }
        // Cross-multiplied so no division is needed: [2, 3]/4 with value 1/2 gives v = 2·2 + 1·1 =
        // 5 and m = 2·4 = 8, that is 62.5%, midway through the third quarter.
        long v = from * maxValue + value * (to - from);
        long m = maxValue * max;

        // Every input is non-negative, so negative results can only come from long overflow; v > m
        // happens when to exceeds max.
        if (v < 0 || m < 0 || v > m) {
            LOG.warn("ignored [from, to]/max: [" + from + ", " + to + "]/" + max + "; value/maxValue: " + value + "/" + maxValue);
        } else {
            try {
                delegate.update(v, m);
            } catch (ConsistencyException ce) {
                throw new ConsistencyException("[from=" + from + ", to=" + to + ", max=" + max + "] - (value=" + value + ", maxValue=" + maxValue + ")", ce);
            }
        }
    }

    private ProgressSubRange(@NotNull ProgressDialog dialog, long from, long to, long max) {
        this.delegate = dialog;
        this.from = from;
        this.to = to;
        this.max = max;
    }

    private final ProgressDialog delegate;
    private final long from;
    private final long to;
    private final long max;
}
