/*
 * Callback for a new revelation and for later changes to a revelation's active state and payload.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevelationListener {
    void onRevelation(@NotNull Revelation revelation);

    void onRevelationUpdate(@NotNull Revelation revelation, boolean active, @Nullable RevelationPayload payload);
}
