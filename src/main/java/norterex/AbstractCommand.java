package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A command with a wizard: {@link #setUp} makes its pages (and its operation), {@link #run} shows
 * them and, once the user finishes the wizard, the wizard commits each page; a page's commit leads to
 * {@link #runOperation}, after which {@link #readResults} takes the operation's outcome.
 */
abstract class AbstractCommand {
    private final int style;
    @NotNull
    private final String id;
    @NotNull
    private final CommandContext context;
    private final List<WizardPage> pages = new ArrayList<>();
    @NotNull
    private CommandFlags flags = CommandFlags.standard();

    /** style and id are those of the wizard's dialog. */
    protected AbstractCommand(int style, @NotNull String id, @NotNull CommandContext context) {
        this.style = style;
        this.id = id;
        this.context = context;
    }

    protected final void setFlags(@NotNull CommandFlags flags) {
        this.flags = flags;
    }

    @NotNull
    protected final CommandContext getContext() {
        return context;
    }

    final void addPage(@NotNull WizardPage page) {
        pages.add(page);
    }

    protected abstract void setUp();

    protected abstract void readResults();

    /**
     * Sets the command up and shows its wizard, whose OK commits its pages; false when the user
     * cancelled.
     */
    final boolean run() {
        setUp();
        return pages.isEmpty() || new WizardDialog(style, id, pages, context.getUiContext()).open() == AbstractDialog.OK;
    }

    /**
     * Runs the operation on the calling thread (with a busy cursor on the UI thread, where the
     * flags ask for it) and reads its results; a failure is shown over the window.
     */
    protected final void runOperation(@NotNull Runnable operation) {
        try {
            final Display display = Display.getCurrent();
            if (flags.busyCursor() && display != null) {
                BusyIndicator.showWhile(display, operation);
            } else {
                operation.run();
            }
        } catch (GitException e) {
            ApplicationThread.invokeLater(() -> ExceptionHandler.handle(e, false, context.getUiContext()));
        }
        readResults();
    }
}
