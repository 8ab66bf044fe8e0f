package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The amend side of a commit message editor: switching its expand toggle on takes the message of
 * the repository's last commit into the editor (read in the background), switching it off gives
 * back the message that was there before. Subclasses say which repository and text they edit.
 */
abstract class CommitMessageBase {
    private final RepositoryRef repositoryRef;
    private final Options options;
    private final ProgressTracker tracker;
    private final Shell shell;
    private final UiContext context;
    @Nullable
    private StyledText textControl;
    @Nullable
    private String textBeforeAmend;

    CommitMessageBase(@NotNull RepositoryRef repositoryRef, @NotNull Options options, @NotNull ProgressTracker tracker,
                      @NotNull Shell shell, @NotNull UiContext context) {
        this.repositoryRef = repositoryRef;
        this.options = options;
        this.tracker = tracker;
        this.shell = shell;
        this.context = context;
    }

    /** The repository whose message is edited, null for none. */
    @Nullable
    protected abstract RepoRoot getRoot();

    /** The message as last stored. */
    @Nullable
    protected abstract String getText();

    /** Takes the text as the message, as if the user had entered it. */
    protected abstract void setText(String text);

    /** The editor's text control, which gets the focus after the message changed. */
    void attach(@NotNull StyledText control) {
        this.textControl = control;
    }

    /** The amend toggle. */
    void attach(@NotNull ExpandPanel amend) {
        amend.setText("Amend last commit");
        amend.setToolTipText("Change the last commit of " + repositoryRef.getName() + " instead of adding a new one.");
        amend.addSelectionListener(event -> {
            final RepoRoot root = getRoot();
            if (root == null) {
                return;
            }
            if (amend.isExpanded()) {
                textBeforeAmend = getText();
                options.execute(() -> tracker.run("Loading the last commit message", () -> {
                    final String message = readHeadMessage(root);
                    ApplicationThread.runLater(() -> {
                        if (message != null && amend.isExpanded() && root == getRoot()) {
                            setText(message);
                            focusText();
                        }
                    }, amend);
                }));
            } else if (textBeforeAmend != null) {
                setText(textBeforeAmend);
                textBeforeAmend = null;
                focusText();
            }
        });
    }

    private void focusText() {
        if (textControl != null && !textControl.isDisposed() && shell.isVisible()) {
            textControl.setFocus();
        }
    }

    /** The full message of the repository's HEAD commit, null when there is none or it can't be read. */
    @Nullable
    private String readHeadMessage(@NotNull RepoRoot root) {
        try {
            final RevCommit head = CommitFilesJob.readCommit(root, Constants.HEAD);
            return head != null ? head.getFullMessage() : null;
        } catch (IOException ex) {
            ExceptionHandler.handle(ex, false, context);
            return null;
        }
    }
}
