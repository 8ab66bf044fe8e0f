/*
 * Callback for the string-array diff: decides which lines count as unchanged and receives each run
 * with inclusive start and end indexes in both inputs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("PublicMethodWithoutLogging")
public interface DiffCallback {
    boolean isUnchanged(@NotNull String line);
    Object onChange(int fromA, int toA, int fromB, int toB, @NotNull String line);
}
