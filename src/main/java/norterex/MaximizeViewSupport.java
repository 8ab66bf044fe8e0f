package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Maximizes the focused view; F11 on all platforms.
 */
public final class MaximizeViewSupport {
    private MaximizeViewSupport() {
    }

    public static void configure(@NotNull MenuEntry item) {
        item.setAccelerator(0, SWT.F11);
    }
}
