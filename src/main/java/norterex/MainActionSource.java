package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The actions of a main window's context that its menu factory collects as enabled actions.
 */
final class MainActionSource implements ActionSource {
    private final MainMenuFactory factory;
    private final ActionContext context;

    MainActionSource(@NotNull MainMenuFactory factory, @NotNull ActionContext context) {
        this.factory = factory;
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public Collection<LoggingInit> getActions() {
        return factory.collectEnabledActions(context);
    }
}
