package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The bottom row of an About page, with the button that closes it.
 */
public interface AboutPanel {
    void create(@NotNull Composite parent, @NotNull Runnable close);
}
