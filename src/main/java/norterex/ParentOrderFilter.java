package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Layout configuration that keeps the recorded parent order of merges, otherwise as the wrapped
 * one.
 */
public final class ParentOrderFilter extends LayoutConfig {

    @NotNull
    private final LayoutConfig base;

    public ParentOrderFilter(@NotNull LayoutConfig base) {
        this.base = base;
    }

    @Override
    public boolean isPreserveParentOrder() {
        return true;
    }

    @Nullable
    @Override
    public GitFlowConfig getGitFlow() {
        return base.getGitFlow();
    }
}
