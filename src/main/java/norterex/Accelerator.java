/*
 * Holds an SWT modifier mask and key code and converts them both ways. toSwt joins them into the
 * single int that SWT takes, getText spells them as readable text, and parse reads that text back.
 * store and load keep a binding in a settings section as that text. Named keys go through keyName
 * both when printed and when parsed, which keeps the two sides in step.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key with its modifier bits, as SWT accelerators take them; stored in settings files as its
 * text.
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
        // Modifiers always print in the order Ctrl, Cmd, Alt, Shift; for example SWT.CTRL |
        // SWT.SHIFT with key 'o' gives Ctrl+Shift+O.
        if ((modifiers & SWT.CTRL) != 0) text.append("Ctrl+");
        if ((modifiers & SWT.COMMAND) != 0) text.append("Cmd+");
        if ((modifiers & SWT.ALT) != 0) text.append("Alt+");
        if ((modifiers & SWT.SHIFT) != 0) text.append("Shift+");
        // Keys with the key-code bit set get their name from keyName. All other keys are checked
        // against the control codes and otherwise printed as characters.
        if ((key & SWT.KEYCODE_BIT) != 0) {
            text.append(keyName(key));
        } else if (key == SWT.DEL) {
            text.append("Del");
        } else if (key == ' ') {
            text.append("Space");
        } else if (key == SWT.CR) {
            text.append("Enter");
        } else if (key == SWT.TAB) {
            text.append("Tab");
        } else if (key == SWT.ESC) {
            text.append("Esc");
        } else if (key == SWT.BS) {
            text.append("Backspace");
        } else {
            // Plain characters print upper-cased and parse lowers them again, so 'o' becomes O and
            // back.
            text.append(Character.toUpperCase((char) key));
        }
        return text.toString();
    }

    /**
     * The key stroke of a text as getText makes it; null when the text names no key.
     */
    @Nullable
    public static Accelerator parse(@NotNull String text) {
        int modifiers = 0;
        String rest = text.trim();
        while (true) {
            int plus = rest.indexOf('+');
            // Splitting stops at a '+' in first or last place, which lets '+' be the key itself.
            // For "Ctrl++", Ctrl is taken as the modifier, and the remaining "+" has its plus at
            // index 0, so it becomes the key.
            if (plus <= 0 || plus == rest.length() - 1) {
                break;
            }
            String modifier = rest.substring(0, plus);
            // Any other text before a '+' makes the whole text name no key, so parse returns null.
            if (modifier.equals("Ctrl")) modifiers |= SWT.CTRL;
            else if (modifier.equals("Cmd")) modifiers |= SWT.COMMAND;
            else if (modifier.equals("Alt")) modifiers |= SWT.ALT;
            else if (modifier.equals("Shift")) modifiers |= SWT.SHIFT;
            else return null;
            rest = rest.substring(plus + 1);
        }
        if (rest.length() == 1) {
            return of(modifiers, Character.toLowerCase(rest.charAt(0)));
        }
        if (rest.equals("Del")) return of(modifiers, SWT.DEL);
        if (rest.equals("Space")) return of(modifiers, ' ');
        if (rest.equals("Enter")) return of(modifiers, SWT.CR);
        if (rest.equals("Tab")) return of(modifiers, SWT.TAB);
        if (rest.equals("Esc")) return of(modifiers, SWT.ESC);
        if (rest.equals("Backspace")) return of(modifiers, SWT.BS);
        // F1 to F15 are consecutive codes starting at SWT.F1, so F3 maps to SWT.F1 + 2.
        if (rest.matches("F([1-9]|1[0-5])")) return of(modifiers, SWT.F1 + Integer.parseInt(rest.substring(1)) - 1);
        for (int key : new int[]{SWT.INSERT, SWT.PAGE_UP, SWT.PAGE_DOWN, SWT.HOME, SWT.END, SWT.ARROW_UP, SWT.ARROW_DOWN, SWT.ARROW_LEFT, SWT.ARROW_RIGHT}) {
            if (keyName(key).equals(rest)) {
                return of(modifiers, key);
            }
        }
        // A run of digits comes from keyName's fallback for unnamed key codes, and setting the
        // key-code bit again gives back the same key.
        if (rest.matches("\\d+")) return of(modifiers, Integer.parseInt(rest) | SWT.KEYCODE_BIT);
        return null;
    }

    /**
     * The key stroke stored under name in the section; null when none is stored or it names no
     * key.
     */
    @Nullable
    public static Accelerator load(@NotNull String name, @NotNull ConfigNode section) {
        String text = section.getString(name);
        return text != null ? parse(text) : null;
    }

    public static void store(@NotNull String name, @NotNull Accelerator accelerator, @NotNull ConfigNode section) {
        section.put(name, accelerator.getText());
    }

    private static String keyName(int key) {
        // The inverse of parse's F-key rule: SWT.F1 + 2 gives F3.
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
            // Other key codes print as their number without the key-code bit.
            default: return Integer.toString(key & ~SWT.KEYCODE_BIT);
        }
    }
}
