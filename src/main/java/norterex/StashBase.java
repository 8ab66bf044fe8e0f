package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a stash row in the branches view: the stash's date, the commit info of its stash
 * commit, its text and its details as label/value pairs.
 */
public abstract class StashBase {
    private final long date;
    @Nullable
    private CommitInfo info;

    protected StashBase(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    /** Key that tells this stash row from the other rows. */
    public abstract String getStashKey();

    public abstract boolean isCommittable();

    public abstract void describe(@NotNull RenderContext renderContext, @NotNull MessageSink sink, @NotNull RenderOptions renderOptions);

    @Nullable
    public abstract String getLabel();

    protected abstract void addDetails(@NotNull List list, @NotNull RenderOptions renderOptions);

    /** The label/value pairs shown as the row's details. */
    @NotNull
    public List<Pair2<String, String>> getDetails(@NotNull RenderOptions renderOptions) {
        List<Pair2<String, String>> list = new ArrayList<>();
        addDetails(list, renderOptions);
        return list;
    }

    /** The commit info of the stash commit; set by whoever loads the stash's commit. */
    @NotNull
    public synchronized CommitInfo getInfo() {
        return Assertions.notNull(info);
    }

    public synchronized void setInfo(@NotNull CommitInfo info) {
        this.info = info;
    }

    @NotNull
    protected static Pair2<String, String> createDetail(@NotNull String label, @Nullable String value) {
        return new Pair2<>(label, value);
    }
}
