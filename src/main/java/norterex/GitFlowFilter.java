package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Layout configuration that knows the repository's git-flow branch types, otherwise as the
 * wrapped one.
 */
public final class GitFlowFilter extends LayoutConfig {

    @NotNull
    private final LayoutConfig base;
    @NotNull
    private final GitFlowConfig gitFlow;

    public GitFlowFilter(@NotNull LayoutConfig base, @NotNull GitFlowConfig gitFlow) {
        this.base = base;
        this.gitFlow = gitFlow;
    }

    @Override
    public boolean isPreserveParentOrder() {
        return base.isPreserveParentOrder();
    }

    @NotNull
    @Override
    public GitFlowConfig getGitFlow() {
        return gitFlow;
    }
}
