package norterex;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The program's text viewers (annotate tables, line histories): made with the text components'
 * font ({@code fontName} of the text components' settings), sharing one selection, and
 * refreshed together when their appearance changes.
 */
public final class TextViewerRegistry implements TextViewerFactory {
    private final Options options;
    private final SelectionManager selectionManager = new SelectionManager();
    private final Set<TextViewer> viewers = new CopyOnWriteArraySet<>();

    public TextViewerRegistry(@NotNull Options options) {
        this.options = options;
    }

    @NotNull
    @Override
    public ContentFactory createContentFactory(@NotNull Display display) {
        return new ContentFactory(display, () -> {
            ConfigNode textComponents = options.getTextSettings();
            return textComponents != null ? textComponents.getString("fontName", "Monospace") : "Monospace";
        });
    }

    @NotNull
    @Override
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    @NotNull
    public UiUpdater getUiUpdater() {
        return new UiUpdater(Display.getCurrent());
    }

    public void register(@NotNull TextViewer viewer) {
        viewers.add(viewer);
    }

    public void unregister(@NotNull TextViewer viewer) {
        viewers.remove(viewer);
        selectionManager.remove(viewer);
    }

    /** Refreshes every registered viewer's appearance. */
    public void refreshAppearance() {
        for (TextViewer viewer : viewers) {
            if (!viewer.isDisposed()) {
                viewer.refreshAppearance();
            }
        }
    }
}
