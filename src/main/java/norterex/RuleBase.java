package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu entry of the log window that runs an action and then brings the window's tab at the
 * index its rule gives to the front (none for -1).
 */
abstract class RuleBase extends LoggingInit {
    @NotNull
    private final LoggingInit action;
    @Nullable
    private TabSwitcher tabs;

    protected RuleBase(@NotNull LoggingInit action) {
        super(action.getName());
        this.action = action;
    }

    /** The index of the tab to show once the action ran; -1 for none. */
    public abstract int getTabIndex();

    void setTabSwitcher(@Nullable TabSwitcher tabs) {
        this.tabs = tabs;
    }

    @Override
    protected boolean isEnabledFor() {
        return action.isEnabled();
    }

    @Override
    protected void performAction() {
        action.trigger();
        final int index = getTabIndex();
        if (index >= 0 && tabs != null) {
            tabs.selectTab(index);
        }
    }
}
