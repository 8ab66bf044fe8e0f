package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block of annotated lines: the commit they are given to, the commit of the file version they
 * were found in, and the links to the slot they continue in (next) and the slot merged into them.
 */
public final class Slot {
    private final int lineCount;
    private final LineAttribution attribution;
    private final Charset encoding;
    private int id = -1;
    @Nullable
    private AnnotatedCommit commit;
    @Nullable
    private AnnotatedCommit previousCommit;
    @Nullable
    private AnnotatedCommit nodeCommit;
    private int commitTime;
    @Nullable
    private Slot mergeSlot;
    @Nullable
    private Slot nextSlot;
    @NotNull
    private String text = "";
    @Nullable
    private Slot predecessorSlot;

    public Slot(int lineCount, @NotNull LineAttribution attribution, @NotNull Charset encoding) {
        this.lineCount = lineCount;
        this.attribution = attribution;
        this.encoding = encoding;
    }

    /** Registers the slot with its attribution, which gives it its id. */
    public void initialize() {
        id = attribution.register(this);
    }

    public int getId() {
        return id;
    }

    public int getLineCount() {
        return lineCount;
    }

    @NotNull
    public Charset getEncoding() {
        return encoding;
    }

    @Nullable
    public AnnotatedCommit getCommit() {
        return commit;
    }

    public void setCommit(@Nullable AnnotatedCommit commit) {
        this.commit = commit;
    }

    @Nullable
    public AnnotatedCommit getPreviousCommit() {
        return previousCommit;
    }

    public void setPreviousCommit(@Nullable AnnotatedCommit previousCommit) {
        this.previousCommit = previousCommit;
    }

    @Nullable
    public AnnotatedCommit getNodeCommit() {
        return nodeCommit;
    }

    public void setNodeCommit(@Nullable AnnotatedCommit nodeCommit) {
        this.nodeCommit = nodeCommit;
    }

    public int getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(int commitTime) {
        this.commitTime = commitTime;
    }

    @Nullable
    public Slot getMergeSlot() {
        return mergeSlot;
    }

    public void setMergeSlot(@Nullable Slot mergeSlot) {
        this.mergeSlot = mergeSlot;
    }

    @Nullable
    public Slot getNextSlot() {
        return nextSlot;
    }

    public void setNextSlot(@Nullable Slot nextSlot) {
        this.nextSlot = nextSlot;
    }

    /** The slot of the older line this line was modified from; null for a line added or not modified. */
    @Nullable
    public Slot getPredecessorSlot() {
        return predecessorSlot;
    }

    public void setPredecessorSlot(@Nullable Slot predecessorSlot) {
        this.predecessorSlot = predecessorSlot;
    }

    /** The text of the slot's line. */
    @NotNull
    public String getText() {
        return text;
    }

    public void setText(@NotNull String text) {
        this.text = text;
    }

    /** Whether the line was given to a commit; a line the blame did not reach is not. */
    public boolean isAlive() {
        return commit != null;
    }

    /** The commit that added the line, or null when it modified an earlier line. */
    @Nullable
    public AnnotatedCommit getAddedRevision() {
        return previousCommit == null ? commit : null;
    }

    /** The commit that modified the line from an earlier one, or null when it added it. */
    @Nullable
    public AnnotatedCommit getModifiedRevision() {
        return previousCommit != null ? commit : null;
    }

    /** The newest revision of the file that still holds the line. */
    @NotNull
    public AnnotatedCommit getLastRevision() {
        return attribution.getLastRevision(this);
    }

    /** The line as a row of the annotate view. */
    @NotNull
    public AnnotatedLine toLine(@NotNull String filePath) {
        return new AnnotatedLine(commit, this, text, previousCommit);
    }
}
