/*
 * Builds the log files view: a sash holding the file tree and the file table, plus a panel with
 * the file filter field, the filter updater and the content panel. Most state lives on the parent
 * LogFilesPanel, and this class fills in its sashPanel, fileTable, filterBar, selectionUpdater and
 * contentPanel. Listeners route file selection and table events back to the parent's update
 * methods and save the sash weights in preferences.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Panel hosting the nested sash with the file tree and the file table of the log's files view.
 */
class LogFilesPanel2 extends PanelBase
{
    final LogFilesPanel parent;

    LogFilesPanel2(LogFilesPanel parent, String key, String description, ContentSource contentSource)
    {
        super(key, description, contentSource);
        this.parent = parent;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent)
    {
        final Colors colors = Colors.create(parent);

        /* create a nested sash for the file tree and the file table */

        this.parent.sashPanel = new SashPanel(colors.getParent(), SWT.HORIZONTAL | SWT.SMOOTH);
        this.parent.sashPanel.setData("miratra.border", Boolean.FALSE);

        this.parent.fileSelection.addControl(this.parent.sashPanel);

        this.parent.fileSelection.addListener((Runnable) () ->
        {
            // Clears the selected file when the current path filter differs from the state's root,
            // unless the parent is in the middle of an update.
            if (!this.parent.getCurrentPathFilter().equals(this.parent.state.root) && !this.parent.updating)
            {
                this.parent.selectFile(null);
            }
        });

        this.parent.fileSelection.addRefreshListener(() -> this.parent.updateFilterState());

        /*
         * file table
         */

        this.parent.fileTable = this.parent.multiSelect ? new MultiCommitFileTable("Working Tree & Index files: select Working Tree\nCommit files: select commit\nDiff between Commits: select 2 commits\nDiff Commit & Index: select commit & Working Tree",
                this.parent.commitFilterModel, this.parent.viewContext, this.parent, this.parent.sashPanel)
                : FileTableFactory.create("Commit files: select 1 commit\nDiff between commits: select 2 commits", this.parent.commitFilterModel,
                this.parent.viewContext.getConfig().getStore().get("git.log.files"), this.parent, this.parent.sashPanel);
        // Gives the table each FileEntry's path through EntryNodeProvider, created with false for
        // removeWildcards.
        this.parent.fileTable.setNodeProvider(new EntryNodeProvider(this.parent.actionContext, false));
        this.parent.fileTable.addListener(() -> this.parent.updateSelectionState());
        this.parent.fileTable.addRefreshListener(() -> this.parent.updateFilterState());


        Layouts.fill(this.parent.sashPanel);
        LogFilesPanel.updateLayout(this.parent);

        // The layout is recomputed on every resize of the sash, not only once at creation.
        this.parent.sashPanel.addListener(SWT.Resize, event -> LogFilesPanel.updateLayout(this.parent));

        // Each resize of the first child saves the current weights under keys chosen by
        // orientation. For example, a vertical sash with weights {30, 70} stores 30 and 70 under
        // the two Vertical keys.
        this.parent.sashPanel.getChildren()[0].addListener(SWT.Resize, event ->
        {
            int[] weights = this.parent.sashPanel.getWeights();

            // Reads two weights, so the sash must hold at least two children by this point.
            int tree = weights[0];
            int table = weights[1];

            int layout = this.parent.sashPanel.getOrientation();

            if (layout == SWT.VERTICAL)
            {
                this.parent.prefs.put("git.log.files.treeSashWeightVertical", tree);
                this.parent.prefs.put("git.log.files.tableSashWeightVertical", table);
            }
            else
            {
                this.parent.prefs.put("git.log.files.treeSashWeightHorizontal", tree);
                this.parent.prefs.put("git.log.files.tableSashWeightHorizontal", table);
            }
        });

        return colors.getContent();
    }

    @Override
    protected Set getTrackedItems()
    {
        final Set result = new HashSet();
        result.add(this.parent.fileSelection.getHostControl());
        // Tracks the sash host control together with every key that the file table tracks.
        result.addAll(this.parent.fileTable.getTrackedKeys());

        return result;
    }

    @Override
    protected Set getRootKeys()
    {
        // The registry's repository is the only root key.
        return Collections.singleton(this.parent.registry.getRepository());
    }

    @Override
    public boolean isFilterable()
    {
        return true;
    }

    @Override
    @NotNull
    protected Control createPanel(@NotNull Composite parent)
    {
        final Composite panel = Panels.create(parent);

        // Must run before FileFilterBar is built, because createFilterControl assigns
        // parent.filterBar, which the updater receives.
        final Control leftControl = createFilterControl(this.parent.registry, true, panel);

        this.parent.selectionUpdater = new FileFilterBar(this, this.parent.filterBar, () -> true, panel);

        /*
         * Panel
         */

        final Control updaterControl = this.parent.selectionUpdater.getControl();

        this.parent.contentPanel = ContentPanel.create(panel);

        panel.setLayout(new FormLayout(updaterControl, leftControl, this.parent.contentPanel));

        return panel;
    }

    private Control createFilterControl(@NotNull FilterField helper, boolean big, @NotNull Composite parent)
    {
        final Control result = helper.createControl("File Filter", big, parent);
        // A refresh of the filter field refreshes the file table.
        helper.addRefreshListener((Runnable) () -> this.parent.fileTable.refresh());

        // FilterTextEditor's constructor registers a listener on parent.fileTable, so the table
        // from createControl must already exist when this runs.
        this.parent.filterBar = new FilterTextEditor(this, helper, null);
        this.parent.filterBar.setFilter((FilterModel) null);

        return result;
    }
}
