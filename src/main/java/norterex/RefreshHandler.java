package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The Refresh command of a repository window: rescans every part of the selected repositories,
 * including what is normally taken from caches. (The log window's refresh is LogRefreshHandler.)
 */
class RefreshHandler implements SelectionActionHandler {
    private final EventSink window;

    /**
     * context is the window's action context; the refresh needs only the window itself.
     */
    RefreshHandler(@NotNull EventSink window, @NotNull ActionContext context) {
        this.window = window;
    }

    /**
     * Applies as soon as the window has a repository selected.
     */
    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return !selection.getSelectedItems().isEmpty();
    }

    /**
     * A null path makes the window refresh its selected repositories.
     */
    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        window.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, null);
    }
}
