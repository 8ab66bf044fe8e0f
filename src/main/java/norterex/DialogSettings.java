package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Remembers the sizes of dialogs by key while the program runs: a dialog opens with the size its
 * key had when the last dialog of that key was closed.
 */
public final class DialogSettings {
    private final Map<String, Point> sizes = new HashMap<>();

    /** Opens the shell with the remembered size of the key (the given size the first time). */
    public void attach(@NotNull String key, int width, int height, @NotNull Shell shell) {
        shell.addListener(SWT.Show, event -> shell.setSize(sizes.getOrDefault(key, new Point(width, height))));
        shell.addListener(SWT.Close, event -> sizes.put(key, shell.getSize()));
    }
}
