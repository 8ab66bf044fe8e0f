package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One dialog class for adding, replying to and editing a review comment; the factories differ only
 * in help id and wording.
 */
final class CommentDialog extends EditorAwareDialog implements EditorChecker {
    public static CommentDialog addComment(@NotNull DialogSettings ref, @NotNull UiContext ui) {
        return new CommentDialog("sgReviewCommentAdd", "Add Comment", "Add comment", "Enter the text of the comment.", "Add", ref, ui);
    }

    public static CommentDialog replyComment(@NotNull DialogSettings ref, @NotNull UiContext ui) {
        return new CommentDialog("sgReviewCommentReply", "Reply To Comment", "Reply to selected comment", "Enter the text of the comment.", "Reply", ref, ui);
    }

    public static CommentDialog editComment(@NotNull DialogSettings ref, @NotNull UiContext ui) {
        return new CommentDialog("sgReviewCommentEdit", "Edit Comment", "Edit comment", "Enter the text of the comment.", "Edit", ref, ui);
    }

    /** The dialog to edit a comment on the provider's server. */
    public static CommentDialog createEditDialog(@NotNull List<?> repositories, @NotNull String providerName, @NotNull DialogSettings ref, @NotNull UiContext ui) {
        return new CommentDialog("sgHostingCommentEdit", "Edit Comment", "Edit " + providerName + " comment", "Enter the text of the comment.", "Edit", ref, ui);
    }

    /** The dialog to reply to a comment on a provider's server. */
    public static CommentDialog createReplyDialog(@NotNull List<?> repositories, @NotNull DialogSettings ref, @NotNull UiContext ui) {
        return new CommentDialog("sgHostingCommentReply", "Reply To Comment", "Reply to selected comment", "Enter the text of the comment.", "Reply", ref, ui);
    }

    /**
     * The dialog to add a comment on a commit to a provider's server: the repository it goes to
     * (chosen when there are several) and its text; owner is the window or host it is asked for.
     */
    public static CommentDialog create(@NotNull List<?> repositories, @NotNull String providerName, @Nullable Object owner, @NotNull UiContext ui) {
        final CommentDialog dialog = new CommentDialog("sgHostingCommentAdd", "Add Comment", "Add " + providerName + " comment", "Enter the text of the comment.", "Add", new DialogSettings(), ui);
        dialog.repositories = repositories;
        return dialog;
    }

    private final TextEditorField textField = new TextEditorField();
    private String text;
    private List<?> repositories = List.of();
    private Combo repositoryField;
    private int selectedRepository;

    private CommentDialog(@NotNull String helpId, String title, String heading, String message, String okLabel, @NotNull DialogSettings ref, @NotNull UiContext ui) {
        super(268437616, helpId, heading, message, Icons.getDialogIcon(), ui);

        // All three variants share the "review.comment" size key, so they keep one remembered
        // size.
        initSize("review.comment", 560, 500, ref);
        setTitle(title);
        this.getOkAction().setName(okLabel);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        if (repositories.size() > 1) {
            repositoryField = new Combo(parent, SWT.READ_ONLY);
            repositories.forEach(repository -> repositoryField.add(String.valueOf(repository)));
            repositoryField.select(0);
        }
        Control result = textField.create(parent, "Text");
        textField.configure(context);
        textField.register(this.getEditorRegistrar(), this);
        return result;
    }

    /**
     * A null text from the field rejects the input.
     */
    @Override
    public void checkEditor(@NotNull ValidatableEditor body) throws EditorRejectedException {
        if (this.textField.getText() == null)
            throw new EditorRejectedException();
    }

    /**
     * Copies the field text before super.saveChanges, so getText holds the accepted value.
     */
    @Override
    protected void saveChanges() {
        this.text = this.textField.getText();
        this.selectedRepository = repositoryField != null ? repositoryField.getSelectionIndex() : 0;

        super.saveChanges();
    }

    /**
     * Refills the field from the last value, then selects it all so that typing replaces it.
     */
    @Override
    protected void resetEditor() {
        super.resetEditor();

        this.textField.setText(this.text);
        this.textField.selectAll();
    }

    private void initSize(@NotNull String key, int width, int height, @NotNull DialogSettings settings) {
        settings.attach(key, width, height, getShell());
    }

    @NotNull
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Opens the dialog; when closed with OK, the callback gets the text. */
    public void open(@NotNull Callback callback) {
        if (open() == OK) {
            callback.accept(getText());
        }
    }

    /** The repository chosen for the comment; null when the dialog offered none. */
    @Nullable
    public Object getSelectedRepository() {
        return repositories.isEmpty() ? null : repositories.get(Math.max(selectedRepository, 0));
    }

    /** Opens the dialog; when closed with OK, the callback runs (reading the text and repository). */
    public void setCallback(@NotNull norterex.Callback callback) {
        if (open() == OK) {
            callback.call();
        }
    }

    /** What is done with the text of a dialog closed with OK. */
    interface Callback {
        void accept(@NotNull String text);
    }
}
