package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice shown after start: text written by describe, with action links whose keys come back
 * to handleAction. The base handles postponing, dismissing and the optional edit action.
 */
public abstract class StartupTask {
    protected static final String POSTPONE = "postpone";
    protected static final String DISMISS = "dismiss";
    protected static final String EDIT = "edit";

    private final String id;
    private final String title;
    private final String message;
    private final MessageSeverity severity;
    private final EditAction editAction;
    private final boolean offerDontShowAgain;
    private final MessageQueue queue;
    private int postponeDays = 1;
    private boolean handled;

    protected StartupTask(@NotNull String id, @Nullable String title, @NotNull String message, @NotNull MessageSeverity severity, @Nullable EditAction editAction, boolean offerDontShowAgain, @NotNull MessageQueue queue) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.severity = severity;
        this.editAction = editAction;
        this.offerDontShowAgain = offerDontShowAgain;
        this.queue = queue;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public MessageSeverity getSeverity() {
        return severity;
    }

    public boolean isOfferDontShowAgain() {
        return offerDontShowAgain;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * Writes the notice's text and links.
     */
    public abstract void describe(@NotNull MessageSink sink);

    /**
     * Prepares the notice before it is queued.
     */
    public void initialize() {
        configureDelay();
    }

    /**
     * Hook to change the postpone delay.
     */
    protected void configureDelay() {
    }

    public void post() {
        initialize();
        queue.add(this);
    }

    /** Same as {@link #post()}: queues the notice to be shown. */
    public void show() {
        post();
    }

    public void handleAction(@NotNull String action) {
        if (POSTPONE.equals(action)) {
            queue.postpone(this, postponeDays);
        } else if (DISMISS.equals(action)) {
            dismissNow();
        } else if (EDIT.equals(action) && editAction != null) {
            editAction.run();
        }
    }

    public void onLinkClicked(@NotNull String linkTarget) {
        handleAction(linkTarget);
    }

    /**
     * Closing the notice only hides it; it comes again on the next start.
     */
    public void onClose() {
        queue.setTaskState(this, MessageQueue.DONE);
    }

    protected void dismissNow() {
        dismiss(MessageQueue.DISMISSED);
    }

    public void dismiss(int closeMode) {
        queue.setTaskState(this, closeMode);
    }

    /**
     * A handled notice has done its job and leaves the queue.
     */
    protected void setHandled(boolean handled) {
        this.handled = handled;
        if (handled) {
            queue.setTaskState(this, MessageQueue.DONE);
        }
    }

    protected void setPostponeDelay(int days) {
        postponeDays = days;
    }

    protected void appendActionLink(@NotNull String label, @NotNull String action, @NotNull MessageSink sink) {
        sink.appendLink(label, action);
    }

    protected void appendSeparator(@NotNull MessageSink sink) {
        sink.append(" | ");
    }

    protected void appendPostponeLink(@NotNull MessageSink sink) {
        appendActionLink("Remind me in " + postponeDays + (postponeDays == 1 ? " day" : " days"), POSTPONE, sink);
    }

    protected void appendMessage(@NotNull MessageSink sink) {
        sink.append(message);
    }

    /** The repository the notice is about, given as its title. */
    protected void appendRepository(@NotNull MessageSink sink) {
        if (title != null) {
            sink.newLines(1);
            sink.append("Repository: " + title);
        }
    }

    /** The notice's links: edit (when it has an edit action), postpone and dismiss. */
    protected void appendActions(@NotNull MessageSink sink) {
        sink.newLines(2);
        if (editAction != null) {
            appendActionLink("Edit", EDIT, sink);
            appendSeparator(sink);
        }
        appendPostponeLink(sink);
        appendSeparator(sink);
        appendDismissLink(sink);
    }

    protected void appendDismissLink(@NotNull MessageSink sink) {
        appendActionLink(offerDontShowAgain ? "Don't show again" : "Dismiss", DISMISS, sink);
    }
}
