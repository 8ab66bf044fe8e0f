package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action that decides and does its work from the action context of the window that issues it
 * (the selected repository, the window's task queue): enabled while it can run there.
 */
public abstract class ContextAction extends LoggingInit {
    protected final ActionIssuer issuer;

    protected ContextAction(@NotNull ActionIssuer issuer) {
        this.issuer = issuer;
        issuer.addListener(this::updateEnabled);
    }

    public abstract boolean canRun(@NotNull ActionContext context);

    public abstract void execute(@NotNull ActionContext context);

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && canRun(issuer);
    }

    @Override
    protected void execute() {
        execute(issuer);
    }
}
