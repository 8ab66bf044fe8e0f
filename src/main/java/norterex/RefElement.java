package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The refs painted beside one commit of the log graph: a label per ref, and whether one of them is
 * a local branch, in which case the labels are framed in bold. A ref that does not point at the
 * commit itself gets an auxiliary label.
 */
public final class RefElement {
    @NotNull
    private final List<RefLabel> labels = new ArrayList<>();
    private final boolean hasHead;

    public RefElement(@NotNull List refs, boolean hasHead, @NotNull GitRepository repository) {
        for (RefEntry ref : (List<RefEntry>) refs) {
            labels.add(new RefLabel(ref.getRefName(), !ref.isCommit()));
        }
        this.hasHead = hasHead;
    }

    @NotNull
    public List<RefLabel> getLabels() {
        return labels;
    }

    public boolean hasHead() {
        return hasHead;
    }
}
