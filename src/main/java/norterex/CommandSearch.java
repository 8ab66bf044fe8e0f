package norterex;

import org.eclipse.swt.SWT;

/**
 * The Help menu's search for commands by name.
 */
public final class CommandSearch {
    public static final ActionKey KEY = new ActionKey("commandSearch");
    public static final String TITLE = "Search Commands...";
    public static final Accelerator SHORTCUT = Accelerator.of(SWT.MOD1 | SWT.SHIFT, 'A');

    private CommandSearch() {
    }
}
