package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A problem of a repository shown as a notification: a title, text with option links written by
 * {@link #describe(MessageSink)}, and {@link #onOptionChosen(String)} when the user clicks one.
 * A problem dismissed permanently is not shown again for its id.
 */
public abstract class RepositoryProblem {
    /** {@link #setStatus(int)}: waiting for the user. */
    public static final int OPEN = 0;
    /** {@link #setStatus(int)}: the chosen option is being carried out. */
    public static final int WORKING = 1;

    private final String id;
    private final String category;
    private final String title;
    private final MessageSeverity severity;
    private final NotificationSink sink;
    private final boolean dismissible;
    private final ProblemContext context;
    private int status = OPEN;

    protected RepositoryProblem(@NotNull String id, @Nullable String category, @NotNull String title, @NotNull MessageSeverity severity, @NotNull NotificationSink sink, boolean dismissible, @NotNull ProblemContext context) {
        this.id = id;
        this.category = category;
        this.title = title;
        this.severity = severity;
        this.sink = sink;
        this.dismissible = dismissible;
        this.context = context;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public MessageSeverity getSeverity() {
        return severity;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public int getStatus() {
        return status;
    }

    public abstract void describe(@NotNull MessageSink sink);

    public void onOptionChosen(@NotNull String option) {
    }

    /**
     * Shows the problem unless the user dismissed its id for good.
     */
    public void show() {
        if (!context.isDismissed(id)) {
            sink.show(this);
        }
    }

    /**
     * Hides the problem; permanently means it is not shown again for its id.
     */
    public void dismiss(boolean permanently) {
        if (permanently) {
            context.setDismissed(id);
        }
        sink.hide(this);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The link target of an option of this problem; {@link #onOptionChosen(String)} receives it.
     */
    @NotNull
    protected final String createOption(@NotNull String name) {
        return id + (category != null ? "/" + category : "") + "#" + name;
    }

    /**
     * The gap between two option links.
     */
    protected final void appendDetails(@NotNull MessageSink sink) {
        sink.append("         ");
    }
}
