package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of one log window's session shown in its status bar: the git executable it runs,
 * the last message of a command and the commit counts.
 */
public final class SessionState {
    @NotNull
    private final Path gitExecutable;
    @NotNull
    private final Shell shell;
    @Nullable
    private Label messageLabel;
    @Nullable
    private Label countLabel;

    public SessionState(@NotNull Path gitExecutable, @NotNull Shell shell) {
        this.gitExecutable = gitExecutable;
        this.shell = shell;
    }

    /**
     * Shows each line it gets in the status bar, on the UI thread; lines before the status bar
     * exists are dropped.
     */
    @NotNull
    public Consumer<String> getOutputSink() {
        return text -> UiThread.execOrSchedule(() -> {
            if (messageLabel != null && !messageLabel.isDisposed()) {
                messageLabel.setText(text);
            }
        }, shell);
    }

    /**
     * The status bar: the command message, then the commit counts, then the git executable.
     */
    @NotNull
    public Control createStatusBar(@NotNull ConfigPanelFactory panelFactory, @NotNull Composite parent) {
        Composite bar = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 2;
        bar.setLayout(layout);
        messageLabel = new Label(bar, SWT.NONE);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        countLabel = new Label(bar, SWT.NONE);
        Label gitLabel = new Label(bar, SWT.NONE);
        gitLabel.setText(gitExecutable.toString());
        return bar;
    }

    /**
     * Zero shown commits means the total is not known, so only the selected count is shown.
     */
    public void setCommitCount(int shown, int selected) {
        if (countLabel == null || countLabel.isDisposed()) {
            return;
        }
        String text = shown > 0 ? selected + " of " + shown + " commits selected" : selected + " commits selected";
        countLabel.setText(text);
        countLabel.getParent().layout();
    }
}
