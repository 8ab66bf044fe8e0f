package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Copies the path relative to the repository root; Ctrl+Alt+C (Cmd on Mac).
 */
public final class CopyRelativePathSupport {
    private CopyRelativePathSupport() {
    }

    public static void configure(@NotNull MenuEntry item) {
        item.setAccelerator(SWT.MOD1 | SWT.ALT, 'C');
    }
}
