package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the user to choose one of several options; its action is told the index of the choice, or
 * -1 when the dialog was cancelled. ({@link ChoiceDialog} is the question with two answers.)
 */
final class MultipleChoiceDialog {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.dialog");

    private final String id;
    private final String title;
    private final String message;
    private final List<String> labels;
    private final int preselected;
    private final UiContext uiContext;
    private ErrorDialogAction action = ErrorDialogAction.DEFAULT;

    MultipleChoiceDialog(@NotNull String id, @NotNull String title, @NotNull String message, @NotNull List<String> labels, int preselected,
                         @NotNull UiContext uiContext) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.labels = labels;
        this.preselected = preselected;
        this.uiContext = uiContext;
    }

    void setAction(@NotNull ErrorDialogAction action) {
        this.action = action;
    }

    /** Asks on the UI thread and passes the answer to the action. */
    void open() {
        LOG.info(id + ": " + message);
        action.run(new SwtActionDialogs().choose(title, message, labels, preselected, uiContext));
    }
}
