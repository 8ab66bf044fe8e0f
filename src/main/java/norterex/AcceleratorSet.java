package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The key bindings the user set for the actions of one view.
 */
public interface AcceleratorSet {
    /**
     * The key stroke bound to the action; null when the user set none, so its default applies.
     */
    @Nullable
    Accelerator get(@NotNull ActionKey key);
}
