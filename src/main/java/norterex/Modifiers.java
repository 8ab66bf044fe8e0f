package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * The keyboard modifiers held during a drag: with the override modifier (Shift) held, a drop
 * also offers what is normally kept back (hidden refs, grafted or annotated commits).
 */
public final class Modifiers {
    private volatile int stateMask;

    /** Follows the modifier keys of all key and mouse events of the display. */
    public Modifiers(@NotNull Display display) {
        final Listener listener = this::track;
        for (int type : new int[]{SWT.KeyDown, SWT.KeyUp, SWT.DragDetect, SWT.MouseMove, SWT.MouseUp}) {
            display.addFilter(type, listener);
        }
    }

    private void track(@NotNull Event event) {
        int mask = event.stateMask;
        if (event.type == SWT.KeyDown) {
            mask |= event.keyCode & SWT.MODIFIER_MASK;
        } else if (event.type == SWT.KeyUp) {
            mask &= ~(event.keyCode & SWT.MODIFIER_MASK);
        }
        stateMask = mask;
    }

    public boolean isOverride() {
        return (stateMask & SWT.MOD2) != 0;
    }
}
