package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An input of a dialog whose value an {@link EditorChecker} checks: it tells whether it takes part
 * in validation (an inactive editor is skipped) and reports its changes to listeners.
 */
public interface ValidatableEditor {
    boolean isActive();

    void addListener(@NotNull EditorListener listener);
}
