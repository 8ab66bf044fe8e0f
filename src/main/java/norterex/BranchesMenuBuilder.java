/*
 * Fills a context menu for the row given at construction. Only when that row has a repository
 * root, the selection is not null and the host has branch actions do those actions add their items
 * for that root. A separator follows them, then a hosting-provider toggle item, which appears only
 * when a debug default that falls back to false is on.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchesMenuBuilder extends MenuBuilderBase {
    final LogRow row;
    final DetailsPanelHost host;

    BranchesMenuBuilder(DetailsPanelHost host, boolean isEventTarget, boolean hasToolSelection, LogRow baseRow, ToolRegistry toolRegistry, GraphModel graphModel, RowContext rowContext, LogRow row) {
        super(isEventTarget, hasToolSelection, baseRow, toolRegistry, graphModel, rowContext);
        this.host = host;
        this.row = row;
    }

    @Override
    protected void populateMenu(@Nullable List<LogRow> selectedRows, @NotNull MenuModel menu) {
        RepoRoot repoRoot = this.row.getRepoRoot();
        if (repoRoot != null && selectedRows != null && this.host.branchActions != null) {
            this.host.branchActions.populate(BranchRefs.of(repoRoot), selectedRows, menu, this.host.graphState);
            menu.addSeparator();
            if (Defaults.getBoolean("debug.showToggleHostingProviderIntegrationInBranchesView", false)) {
                menu.add(new HostingProviderToggleAction(this, "Toggle Hosting Provider Integration"));
            }
        }
    }
}
