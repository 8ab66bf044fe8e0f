package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finish with the modifier key: finishes the current Git-Flow branch without asking, a feature by a
 * merge, a release or hotfix with a plain tag, fetching before and pushing after when the repository
 * has a remote.
 */
public final class GitFlowFinishAlternativeAction extends GitFlowFinishActions {

    public GitFlowFinishAlternativeAction(@NotNull ConfigStore gitFlow, @NotNull ItemSelectionModel model, @NotNull ActionContext context) {
        super(gitFlow, model, context, null);
    }

    @Override
    protected boolean isAsking() {
        return false;
    }
}
