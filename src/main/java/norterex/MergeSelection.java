/*
 * Action that joins several selected commits as extra parents of an inserted commit. remap
 * rewrites the stored ids in place through the map. prepare collects the listed commits whose id
 * is selected and reports "merging" only when at least two match. apply then adds each collected
 * commit as a parent unless it already is one, so prepare must run first.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeSelection implements Action {
    private final List ids;
    private List selected;

    protected MergeSelection(@NotNull List ids) {
        this.ids = ids;
    }

    @Override
    public void remap(Map map) {
        for(int i = 0; i < this.ids.size(); ++i) {
            Commit commit = (Commit)map.get(this.ids.get(i));
            if (commit != null) {
                this.ids.set(i, commit.getId());
            }
        }

    }

    @Override
    @Nullable
    public Pair2 prepare(List list) {
        this.selected = new ArrayList();
        for(Commit commit : (List<Commit>) list) {
            if (this.ids.contains(commit.getCommitId())) {
                this.selected.add(commit);
            }
        }
        // One or zero matches give null, which means there is no label and nothing to merge.
        if (this.selected.size() < 2) {
            return null;
        } else {
            return new Pair2("merging", Boolean.valueOf(true));
        }
    }

    @Override
    public void apply(Commit commit) {
        for(Commit commit1 : (List<Commit>) this.selected) {
            if (!commit.getParents().contains(commit1)) {
                commit.addParent(commit1);
            }
        }

    }
}
