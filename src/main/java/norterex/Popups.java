package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows popup menus built on the fly.
 */
public final class Popups {
    private static final ActionRegistrar NO_KEYS = new ActionRegistrar() {
        @Override
        public void defineAction(@NotNull ActionKey key, @NotNull String title) {
        }

        @Override
        public LoggingInit getAction(@NotNull ActionKey key) {
            return null;
        }
    };

    private Popups() {
    }

    /**
     * Builds a popup menu on the shell and shows it at the location (display coordinates); the
     * menu disposes itself once it is hidden.
     */
    @NotNull
    public static Menu show(@NotNull PopupMenuBuilder builder, @NotNull Point location, @NotNull Shell shell) {
        final Menu menu = new Menu(shell, SWT.POP_UP);
        builder.build(new MenuBuilder(menu, NO_KEYS));
        menu.addListener(SWT.Hide, event -> menu.getDisplay().asyncExec(() -> {
            if (!menu.isDisposed()) {
                menu.dispose();
            }
        }));
        menu.setLocation(location);
        menu.setVisible(true);
        return menu;
    }
}
