package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Hides the focused view; Ctrl+Shift+W (Cmd on Mac).
 */
public final class HideViewSupport {
    private HideViewSupport() {
    }

    public static void configure(@NotNull MenuEntry item) {
        item.setAccelerator(SWT.MOD1 | SWT.SHIFT, 'W');
    }
}
