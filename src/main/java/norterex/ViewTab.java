package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * One tab of a view's tab folder: its id, title and control, and the controls that take the focus
 * when it is shown.
 */
public abstract class ViewTab {
    private final String id;
    private final String title;
    private final TabSelectionModel selection;

    protected ViewTab(@NotNull String id, @NotNull String title, @NotNull TabSelectionModel selection) {
        this.id = id;
        this.title = title;
        this.selection = selection;
    }

    public abstract boolean isHistoryTab();

    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    @NotNull
    protected abstract Set getFocusControls();

    @NotNull
    protected abstract Set getExtraFocusControls();

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return id.equals(selection.getSelectedId());
    }

    void select() {
        selection.setSelectedId(id);
    }
}
