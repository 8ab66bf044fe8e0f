package norterex;

import org.eclipse.swt.SWT;

/**
 * The system icons a dialog can show.
 */
public final class DialogIcon {

    public static final int ERROR = SWT.ICON_ERROR;
    public static final int WARNING = SWT.ICON_WARNING;

    private DialogIcon() {
    }
}
