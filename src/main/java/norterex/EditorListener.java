package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the value of an editor changes.
 */
public interface EditorListener {
    void editorChanged(@NotNull ValidatableEditor editor);
}
