package norterex;

import org.eclipse.swt.SWT;

/**
 * Modifiers of the shortcuts that show a view (with the keys 1 to 7).
 */
public final class ViewShortcuts {
    public static final int PRIMARY = SWT.ALT;
    public static final int SECONDARY = SWT.MOD1 | SWT.ALT;

    private ViewShortcuts() {
    }
}
