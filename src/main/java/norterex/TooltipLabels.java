package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tooltip lines of the form "Label:  value", with the values lined up in one column.
 */
public final class TooltipLabels {
    /**
     * The column where values start, wide enough for the longest label ("Tracking State:").
     */
    private static final int VALUE_COLUMN = 18;

    private TooltipLabels() {
    }

    public static void appendLabel(@NotNull String label, @NotNull MessageSink sink) {
        sink.setBold(true);
        sink.append(label + ":");
        sink.setBold(false);
        sink.setColumn(VALUE_COLUMN);
    }

    /**
     * Moves to the value column, for continuation lines below a label.
     */
    public static void appendIndent(@NotNull MessageSink sink) {
        sink.setColumn(VALUE_COLUMN);
    }
}
