package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The content of a pane of a window: its name, id and category, and its controls, built when the
 * pane is first shown. The primary controls take the focus, the secondary ones belong to it too.
 */
public abstract class BannerWindowContent {
    @NotNull
    private final String name;
    @NotNull
    private final String id;
    @NotNull
    private final BannerCategory category;
    private Control root;

    protected BannerWindowContent(@NotNull String name, @NotNull String id, @NotNull BannerCategory category) {
        this.name = name;
        this.id = id;
        this.category = category;
    }

    @NotNull
    protected abstract Control createRoot(@NotNull Composite parent);

    protected abstract Set getPrimaryControls();

    protected abstract Set getSecondaryControls();

    /** Builds the controls on first use. */
    @NotNull
    public final Control getControl(@NotNull Composite parent) {
        if (root == null || root.isDisposed()) {
            root = createRoot(parent);
        }
        return root;
    }

    /** Gives the focus to the first primary control. */
    public final boolean setFocus() {
        for (Object control : getPrimaryControls()) {
            if (((Control) control).setFocus()) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public BannerCategory getCategory() {
        return category;
    }
}
