package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers which of a view's text viewers had the focus last, so the view gives it back when it
 * is shown again.
 */
public final class FocusTracker {
    private final Display display;
    private final List<TextViewer> viewers = new ArrayList<>();
    private boolean enabled;
    @Nullable
    private TextViewer focused;

    private FocusTracker(@NotNull Display display) {
        this.display = display;
    }

    @NotNull
    public static FocusTracker create(@NotNull Display focusRoot) {
        return new FocusTracker(focusRoot);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void add(@NotNull TextViewer viewer) {
        viewers.add(viewer);
        viewer.getControl().addListener(SWT.FocusIn, event -> {
            if (enabled) {
                focused = viewer;
            }
        });
    }

    /** Gives the focus to the viewer that had it last, else to the first. */
    public void restoreFocus() {
        TextViewer target = focused != null && !focused.isDisposed() ? focused : viewers.stream().filter(v -> !v.isDisposed()).findFirst().orElse(null);
        if (enabled && target != null && !display.isDisposed()) {
            target.getControl().setFocus();
        }
    }
}
