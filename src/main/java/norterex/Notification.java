package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A message an options panel shows below its information text.
 */
public record Notification(@NotNull String text) {
}
