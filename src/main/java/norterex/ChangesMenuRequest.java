package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to fill the Changes view's context menu: the SWT menu to fill, the item titles from
 * the main menu factory and the actions of the view's context.
 */
public final class ChangesMenuRequest implements ActionRegistrar {
    private final MainMenuFactory factory;
    private final Menu menu;
    private final ActionContext context;

    public ChangesMenuRequest(@NotNull MainMenuFactory factory, @NotNull Menu menu, @NotNull ActionContext context) {
        this.factory = factory;
        this.menu = menu;
        this.context = context;
    }

    @NotNull
    public Menu getMenu() {
        return menu;
    }

    @Override
    public void defineAction(@NotNull ActionKey key, @NotNull String title) {
        factory.getActionRegistry().defineAction(key, title);
    }

    @Nullable
    @Override
    public LoggingInit getAction(@NotNull ActionKey key) {
        return context.getAction(key);
    }
}
