package norterex;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;

/**
 * One changed region of a text diff, by line indexes (0-based) with inclusive ends: lines
 * beginA..endA of the old text were replaced by lines beginB..endB of the new one. An end below
 * its begin means no lines on that side.
 */
public final class DiffEdit {
    private final int beginA;
    private final int endA;
    private final int beginB;
    private final int endB;

    public DiffEdit(@NotNull Edit edit) {
        beginA = edit.getBeginA();
        endA = edit.getEndA() - 1;
        beginB = edit.getBeginB();
        endB = edit.getEndB() - 1;
    }

    public int getBeginA() {
        return beginA;
    }

    public int getEndA() {
        return endA;
    }

    public int getBeginB() {
        return beginB;
    }

    public int getEndB() {
        return endB;
    }
}
