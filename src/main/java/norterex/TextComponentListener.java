package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text component that follows its settings: apply takes them over, refresh redraws.
 */
public interface TextComponentListener {
    void apply(@NotNull ConfigNode settings);

    void refresh();
}
