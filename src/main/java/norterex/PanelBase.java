package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A pane of a view: known by its key and description, it builds a header panel and its main
 * control, and names the items and root keys it tracks.
 */
abstract class PanelBase
{
    @NotNull
    protected final String key;
    protected final String description;
    protected final ContentSource contentSource;

    protected PanelBase(@NotNull String key, String description, ContentSource contentSource)
    {
        this.key = key;
        this.description = description;
        this.contentSource = contentSource;
    }

    /**
     * The pane's main control, created inside parent.
     */
    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    /**
     * The header panel above the main control, created inside parent.
     */
    @NotNull
    protected abstract Control createPanel(@NotNull Composite parent);

    protected abstract Set getTrackedItems();

    protected abstract Set getRootKeys();

    /**
     * Whether the pane offers a filter; none does unless it says so.
     */
    public boolean isFilterable()
    {
        return false;
    }
}
