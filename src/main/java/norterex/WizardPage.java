package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of a command's wizard ({@link AbstractCommand}), which it joins when it is made: its
 * controls, the checks of its editors (the wizard's Finish is enabled while they all pass), and
 * {@link #commit}, which applies the page once the wizard is finished. The page edits a URL, whose
 * control a URL chooser beside it reads and fills.
 */
abstract class WizardPage {
    @NotNull
    private final String name;
    @NotNull
    private final AbstractCommand command;
    private EditorRegistrar checkingSupport;

    protected WizardPage(@NotNull String name, @NotNull AbstractCommand command) {
        this.name = name;
        this.command = command;
        command.addPage(this);
    }

    /** The short name of the page, the wizard's window title. */
    @NotNull
    final String getName() {
        return name;
    }

    /** The line shown above the page. */
    public String getTitle() {
        return name;
    }

    @NotNull
    public final AbstractCommand getCommand() {
        return command;
    }

    /** Registers an editor of the page with its checker in the wizard that shows the page. */
    @NotNull
    protected final EditorRegistrar getCheckingSupport() {
        return Assertions.notNull(checkingSupport);
    }

    final void setCheckingSupport(@NotNull EditorRegistrar checkingSupport) {
        this.checkingSupport = checkingSupport;
    }

    @NotNull
    public abstract Control createControl(@NotNull Composite parent);

    /** The control holding the URL the page edits. */
    public abstract Control getUrlControl();

    /** Applies the page; runs once the wizard is finished. */
    public abstract void commit();
}
