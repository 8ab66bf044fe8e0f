package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finish in the branches view's context menu: finishes the Git-Flow branch selected there (the
 * current branch when none is selected).
 */
public final class GitFlowFinishContextAction extends GitFlowFinishActions {

    public GitFlowFinishContextAction(@NotNull ItemSelectionModel model, @NotNull ActionContext context, @NotNull ConfigStore gitFlow) {
        super(gitFlow, model, context, null);
    }

    @Override
    @Nullable
    protected RefName branch(@NotNull ItemSelectionModel model) {
        final BranchItem item = model.getStatusState().getBranchItem();
        return item != null && item.getRef().isLocalBranch() ? item.getRef() : super.branch(model);
    }
}
