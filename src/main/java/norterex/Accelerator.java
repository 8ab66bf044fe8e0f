package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * A key with its modifier bits, as SWT accelerators take them.
 */
public final class Accelerator {
    private final int modifiers;
    private final int key;

    private Accelerator(int modifiers, int key) {
        this.modifiers = modifiers;
        this.key = key;
    }

    @NotNull
    public static Accelerator of(int modifiers, int key) {
        return new Accelerator(modifiers, key);
    }

    public int toSwt() {
        return modifiers | key;
    }

    /**
     * E.g. "Ctrl+Shift+O", shown right of a menu item's text.
     */
    @NotNull
    public String getText() {
        StringBuilder text = new StringBuilder();
        if ((modifiers & SWT.CTRL) != 0) text.append("Ctrl+");
        if ((modifiers & SWT.COMMAND) != 0) text.append("Cmd+");
        if ((modifiers & SWT.ALT) != 0) text.append("Alt+");
        if ((modifiers & SWT.SHIFT) != 0) text.append("Shift+");
        if ((key & SWT.KEYCODE_BIT) != 0) {
            text.append(keyName(key));
        } else if (key == SWT.DEL) {
            text.append("Del");
        } else {
            text.append(Character.toUpperCase((char) key));
        }
        return text.toString();
    }

    private static String keyName(int key) {
        if (key >= SWT.F1 && key <= SWT.F15) return "F" + (key - SWT.F1 + 1);
        switch (key) {
            case SWT.INSERT: return "Ins";
            case SWT.PAGE_UP: return "PgUp";
            case SWT.PAGE_DOWN: return "PgDn";
            case SWT.HOME: return "Home";
            case SWT.END: return "End";
            case SWT.ARROW_UP: return "Up";
            case SWT.ARROW_DOWN: return "Down";
            case SWT.ARROW_LEFT: return "Left";
            case SWT.ARROW_RIGHT: return "Right";
            default: return Integer.toString(key & ~SWT.KEYCODE_BIT);
        }
    }
}
