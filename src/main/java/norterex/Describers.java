package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the text of a row of the branches view: its label, in bold while its state is set.
 */
final class Describers {
    private Describers() {
    }

    static void describe(@NotNull TreeEntry entry, int state, @NotNull MessageSink sink) {
        if (state != 0) {
            sink.appendBold(entry.getLabel());
        } else {
            sink.append(entry.getLabel());
        }
    }
}
