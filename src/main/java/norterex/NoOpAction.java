/*
 * Shared singleton action with no effect: remap and apply do nothing, and prepare always returns
 * null, meaning no label.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class NoOpAction implements Action {
    private NoOpAction() {
    }

    @Override
    public void remap(Map map) {
    }

    @Override
    @Nullable
    public Pair2 prepare(List list) {
        return null;
    }

    @Override
    public void apply(Commit commit) {
    }

    protected static final NoOpAction INSTANCE = new NoOpAction();
}
