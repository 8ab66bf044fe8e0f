package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a {@link MultipleChoiceDialog}.
 */
final class ChoiceDialogs {
    private ChoiceDialogs() {
    }

    /**
     * The dialog opens on the UI thread right after this call, so its action can still be set;
     * parent is the UI context it opens over.
     */
    @NotNull
    static MultipleChoiceDialog show(@NotNull String id, @NotNull String title, @NotNull String heading, @NotNull String message,
                             @NotNull List<String> labels, int preselected, @NotNull Object parent) {
        final MultipleChoiceDialog dialog = new MultipleChoiceDialog(id, title, heading + "\n\n" + message, labels, preselected, (UiContext) parent);
        ApplicationThread.invokeLater(dialog::open);
        return dialog;
    }
}
