package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the value of an editor; a rejection carries the message shown to the user.
 */
public interface EditorChecker {
    void checkEditor(@NotNull ValidatableEditor editor) throws EditorRejectedException;
}
