package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a window's actions on a tool bar row: the keys of the row's tool bar are put on the band
 * with the action each is bound to; a key without an action is left out.
 */
public final class ActionController {
    @NotNull
    private final Map<ActionKey, LoggingInit> actions;
    @NotNull
    private final Band band;
    @NotNull
    private final WindowState state;

    public ActionController(@NotNull Map<ActionKey, LoggingInit> actions, @NotNull Band band, @NotNull WindowState state) {
        this.actions = actions;
        this.band = band;
        this.state = state;
    }

    /** Puts the actions of the keys on the band, in their order. */
    public void fill(@NotNull List<ActionKey> keys) {
        for (ActionKey key : keys) {
            final LoggingInit action = key != null ? actions.get(key) : null;
            if (action != null) {
                band.addAction(key, action);
            }
        }
    }
}
