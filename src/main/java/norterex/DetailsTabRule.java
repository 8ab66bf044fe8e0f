/*
 * Reports tab index 1 when the mode read from the graph view state at call time is one of the tab
 * names (graph, branches, comments, details), and -1 otherwise.
 */
package norterex;

import java.util.Set;

class DetailsTabRule extends RuleBase {
    private final Set<String> tabs = ListUtil.setOf("graph", new String[]{"branches", "comments", "details"});
    final GraphViewState tabSource;
    final DetailsPanelHost owner;

    DetailsTabRule(DetailsPanelHost owner, LoggingInit loggingInit, GraphViewState tabSource) {
        super(loggingInit);
        this.owner = owner;
        this.tabSource = tabSource;
    }

    @Override
    public int getTabIndex() {
        String mode = this.tabSource.getMode();
        return this.tabs.contains(mode) ? 1 : -1;
    }
}
