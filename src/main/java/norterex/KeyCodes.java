package norterex;

import org.eclipse.swt.SWT;

/**
 * Key codes and modifiers of menu accelerators.
 */
public final class KeyCodes {
    /** Ctrl, or Command on Mac. */
    public static final int MOD1 = SWT.MOD1;
    public static final int DEL = SWT.DEL;

    private KeyCodes() {
    }
}
