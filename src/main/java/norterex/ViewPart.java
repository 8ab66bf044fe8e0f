package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A pane of a window with its content; the controls are built when the pane is first shown.
 */
public final class ViewPart {
    @NotNull
    private final BannerWindowContent content;

    public ViewPart(@NotNull BannerWindowContent content) {
        this.content = content;
    }

    @NotNull
    public String getTitle() {
        return content.getName();
    }

    @NotNull
    public String getId() {
        return content.getId();
    }

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        return content.getControl(parent);
    }
}
