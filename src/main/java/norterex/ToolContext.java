package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Where tool windows (the annotate view) are placed: the shell they belong to, or none for
 * top-level windows.
 */
public final class ToolContext {
    @Nullable
    private final Shell parent;

    public ToolContext(@Nullable Shell parent) {
        this.parent = parent;
    }

    @Nullable
    public Shell getParent() {
        return parent;
    }
}
