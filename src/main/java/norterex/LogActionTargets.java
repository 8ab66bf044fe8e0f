package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the log window's actions act on besides the selection: reviews and the hosting providers.
 */
public final class LogActionTargets {
    private final ReviewActionTarget reviewTarget;
    private final ActionHandler actionHandler;

    public LogActionTargets(@NotNull ReviewActionTarget reviewTarget, @NotNull ActionHandler actionHandler) {
        this.reviewTarget = reviewTarget;
        this.actionHandler = actionHandler;
    }

    @NotNull
    public ReviewActionTarget getReviewTarget() {
        return reviewTarget;
    }

    @NotNull
    public ActionHandler getActionHandler() {
        return actionHandler;
    }
}
