/*
 * Keeps the annotation table and, if there is one, the history view in step with AnnotateSettings.
 * initialize registers a listener and applies the settings once, each later change reapplies them,
 * and dispose unregisters the listener. Opening a line switches the toolbar to the line-history
 * tab when a history view exists, and attach restores the focus. Call initialize before use and
 * dispose at the end; otherwise changes are missed or the listener stays registered.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an annotate view's tables: shows the columns its view options ask for, colors lines by the
 * age of their revision, opens a line's history on double-click, and gives the focus back when the
 * view is shown.
 */
public class AnnotatePresenter {
    private final AnnotateSettings settings;
    private final AnnotationTable annotationTable;
    @Nullable
    private final AnnotateContentView historyView;
    private final FocusTracker focusManager;
    private final TabFolderPanel toolbar;
    private final ColorPalette palette;
    private final LineAttribution fileHistory;
    /**
     * Kept in a field so that dispose removes the same instance that initialize added; a fresh
     * method reference would not match it.
     */
    private final Runnable settingsListener = this::applySettings;

    public AnnotatePresenter(@NotNull AnnotateSettings settings, @NotNull AnnotationTable annotationTable, @Nullable AnnotateContentView historyView,
                             @NotNull FocusTracker focusManager, @NotNull TabFolderPanel toolbar, @NotNull ColorPalette palette,
                             @NotNull LineAttribution fileHistory) {
        this.settings = settings;
        this.annotationTable = annotationTable;
        this.historyView = historyView;
        this.focusManager = focusManager;
        this.toolbar = toolbar;
        this.palette = palette;
        this.fileHistory = fileHistory;
    }

    public void initialize() {
        settings.addListener(settingsListener);
        applySettings();
    }

    @NotNull
    public AnnotateSettings getViewOptions() {
        return settings;
    }

    /** Opening a line shows its history, in a view that has one. */
    @NotNull
    public AnnotationTable.Handler createTableHandler(@NotNull AnnotationTable table) {
        // The line argument is not used; every opened line switches to the same tab.
        return line -> {
            if (historyView != null) {
                toolbar.showTab("line-history");
            }
        };
    }

    public void attach(@NotNull ToolWindow view) {
        focusManager.restoreFocus();
    }

    public void dispose() {
        settings.removeListener(settingsListener);
    }

    private void applySettings() {
        // The author and date columns apply to both viewers, skipping disposed ones; the
        // line-number column applies to the annotation table only.
        for (TextViewer viewer : historyView != null ? List.of(annotationTable.getTextViewer(), historyView.getTextViewer()) : List.of(annotationTable.getTextViewer())) {
            if (viewer.isDisposed()) {
                continue;
            }
            viewer.setColumnVisible(TextViewer.AUTHOR, settings.get(AnnotateSettings.Option.SHOW_AUTHOR));
            viewer.setColumnVisible(TextViewer.DATE, settings.get(AnnotateSettings.Option.SHOW_DATE));
        }
        annotationTable.getTextViewer().setColumnVisible(TextViewer.LINE, settings.get(AnnotateSettings.Option.SHOW_LINE_NUMBERS));
        List<Revision> revisions = fileHistory.getRevisions();
        // A line with a revision gets the palette color for that revision's index among the
        // attribution's revisions, for example index 2 of 8. Lines without a revision, and all
        // lines when coloring is off, get a null background.
        annotationTable.setLineBackground(settings.get(AnnotateSettings.Option.COLOR_BY_AGE)
                ? line -> line.getRevision() != null ? palette.getColor(revisions.indexOf(line.getRevision()), revisions.size()) : null
                : null);
    }
}
