/*
 * Graph actions remap ids, prepare against a commit list, then apply to one commit.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

interface Action {
    void remap(Map map);

    @Nullable
    Pair2 prepare(List list);

    void apply(Commit commit);
}
