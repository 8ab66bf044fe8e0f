package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An editor that knows whether the user changed it; an unchanged editor whose value is empty
 * (null) is rejected without a message, so a fresh dialog shows no error yet.
 */
public interface ModifiableEditor extends ValidatableEditor {
    void clearModified();

    @Nullable
    Object getValue();
}
