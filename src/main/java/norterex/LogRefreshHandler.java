package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Refresh command of the log window: a full rescan of the repository the window shows.
 */
final class LogRefreshHandler extends RefreshHandler {
    private final LogView view;

    LogRefreshHandler(@NotNull LogView view) {
        super(new EventSink() {
            @Override
            public void refresh(boolean full, @NotNull Collection scopes, @NotNull RefreshMode mode, @Nullable Path path) {
                view.refresh(full, scopes, mode, path);
            }

            /**
             * The log window registers its actions itself, so it adds none here.
             */
            @Override
            public void contributeActions(@NotNull BiConsumer<ActionKey, LoggingInit> registrar, @NotNull ActionBindings bindings) {
            }
        }, view.actions.getActionContext());
        this.view = view;
    }

    /**
     * Applies while the window shows a repository, whatever else is selected.
     */
    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return view.treeModelStore.getSelectedModel() != null;
    }
}
