package norterex;

import org.eclipse.swt.SWT;

/**
 * Key strokes used until the user sets others.
 */
public final class DefaultKeyStrokes {
    /** Opens the completion list of a text field: Ctrl+Space (Cmd+Space on macOS). */
    public static final Accelerator COMPLETION = Accelerator.of(SWT.MOD1, ' ');

    private DefaultKeyStrokes() {
    }
}
