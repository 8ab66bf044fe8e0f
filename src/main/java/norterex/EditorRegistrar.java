package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Registers an editor of a dialog together with the checker of its value.
 */
@FunctionalInterface
public interface EditorRegistrar {
    void registerCheckingEditor(@NotNull ValidatableEditor editor, @NotNull EditorChecker checker);
}
