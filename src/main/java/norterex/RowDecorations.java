package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Small decorations written in front of a graph row's message.
 */
final class RowDecorations {
    static final String MARKER = "\u25C6 ";

    private RowDecorations() {
    }

    /** Writes the marker sign when the row is marked; nothing otherwise. */
    static void appendMarker(@NotNull MessageSink output, boolean marked) {
        if (marked)
            output.append(MARKER);
    }
}
