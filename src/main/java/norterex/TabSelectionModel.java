package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Which tab of a view is selected, by id; shared by the view's tabs.
 */
public final class TabSelectionModel {
    @Nullable
    private String selectedId;

    @Nullable
    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(@Nullable String selectedId) {
        this.selectedId = selectedId;
    }
}
