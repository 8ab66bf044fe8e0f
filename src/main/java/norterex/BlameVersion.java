package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of a file at one commit in a {@link BlameTable}, linked to the version it was diffed
 * against. Once sealed no line may be added.
 */
public final class BlameVersion {
    private static final AtomicInteger lastNumber = new AtomicInteger();

    private final CommitPath revision;
    private final boolean binary;
    private final boolean regular;
    private final List<BlameLine> lines = new ArrayList<>();
    @Nullable
    private BlameVersion previous;
    private boolean joined;
    private boolean sealed;
    @Nullable
    private List<LineEdit> edits;
    @Nullable
    private BlameVersion mergedInto;
    private final List<BlameVersion> mergeParents = new ArrayList<>();
    private final int number = lastNumber.incrementAndGet();
    @Nullable
    private CommitInfo info;

    BlameVersion(@NotNull CommitPath revision, boolean binary, boolean regular) {
        this.revision = revision;
        this.binary = binary;
        this.regular = regular;
    }

    @NotNull
    public CommitPath getRevision() {
        return revision;
    }

    /** The file and commit of this version, the key in its table. */
    @NotNull
    public CommitPath key() {
        return revision;
    }

    /** Same as {@link #key()}. */
    @NotNull
    public CommitPath ref() {
        return revision;
    }

    /** A number of the version, unique in the process. */
    public int number() {
        return number;
    }

    public boolean isBinary() {
        return binary;
    }

    /** A version is complete when it holds the real content of a regular or executable file. */
    public boolean isComplete() {
        return regular;
    }

    void setPrevious(@Nullable BlameVersion previous, boolean joined) {
        this.previous = previous;
        this.joined = joined;
    }

    /**
     * The version this one was diffed against. When that version belongs to another chain of
     * history (a join), it is returned only if acrossJoins is set.
     */
    @Nullable
    public BlameVersion getPrevious(boolean acrossJoins) {
        return joined && !acrossJoins ? null : previous;
    }

    @NotNull
    public List<BlameLine> getLines() {
        return Collections.unmodifiableList(lines);
    }

    public int getLineCount() {
        return lines.size();
    }

    public int size() {
        return lines.size();
    }

    public BlameLine getLine(int index) {
        return lines.get(index);
    }

    public BlameLine lineAt(int index) {
        return lines.get(index);
    }

    /** Index of the line in this version, -1 if it has no such line. */
    public int indexOf(@NotNull BlameLine line) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) == line) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a new line; its blame is to be set by the caller. */
    @NotNull
    public BlameLine addLine(byte @NotNull [] content, @NotNull LineContent lineData, @Nullable String text, @Nullable Charset charset) {
        final BlameLine line = new BlameLine(content, lineData, text, charset);
        appendLine(line);
        return line;
    }

    /** Adds a line of an earlier version, unchanged. */
    public void appendLine(@NotNull BlameLine line) {
        Assertions.check(!sealed);
        lines.add(line);
    }

    public void setEdits(@NotNull List<LineEdit> edits) {
        this.edits = edits;
    }

    /** The edits from the previous version, null when they were not kept. */
    @Nullable
    public List<LineEdit> getEdits() {
        return edits;
    }

    public void seal() {
        sealed = true;
    }

    public boolean isSealed() {
        return sealed;
    }

    void linkMergedInto(@NotNull BlameVersion merge) {
        mergedInto = merge;
        merge.mergeParents.add(this);
    }

    /** The merge version this version is a non-primary parent of, if any. */
    @Nullable
    public BlameVersion mergedInto() {
        return mergedInto;
    }

    @NotNull
    public List<BlameVersion> getMergeParents() {
        return Collections.unmodifiableList(mergeParents);
    }

    /** Same as {@link #getMergeParents()}: the versions merged into this one. */
    @NotNull
    public List<BlameVersion> children() {
        return getMergeParents();
    }

    /** The lines as the debug dump reads them. */
    @NotNull
    public List<GraphLine> lines() {
        return Collections.unmodifiableList(lines);
    }

    /** Same as {@link #getPrevious(boolean)}. */
    @Nullable
    public BlameVersion next(boolean acrossJoins) {
        return getPrevious(acrossJoins);
    }

    /** Whether the version is sealed and every line of it has been blamed. */
    public boolean isValid() {
        if (!sealed) {
            return false;
        }
        for (BlameLine line : lines) {
            if (line.owner() == null) {
                return false;
            }
        }
        return true;
    }

    /** Same as {@link #getRevision()}. */
    @NotNull
    public CommitPath getPath() {
        return revision;
    }

    /** The version itself, as the origin of its lines. */
    @NotNull
    public BlameVersion getOrigin() {
        return this;
    }

    /** Same as {@link #getLine(int)}. */
    public BlameLine get(int index) {
        return lines.get(index);
    }

    /** The next older version, as {@link #getPrevious(boolean)}. */
    @Nullable
    public BlameVersion getNext(boolean acrossJoins) {
        return getPrevious(acrossJoins);
    }

    /** Sets the data of the version's commit, as the blame's log read it. */
    public void setInfo(@Nullable CommitInfo info) {
        this.info = info;
    }

    /** The commit of the version. */
    @NotNull
    public BlameCommit getCommit() {
        return new BlameCommit(revision, info);
    }

    /** The text of each line of the version, decoded with the charset, without line endings. */
    @NotNull
    public static List<String> formatLines(@NotNull BlameVersion version, @NotNull Charset charset) {
        final List<String> texts = new ArrayList<>();
        for (BlameLine line : version.lines) {
            texts.add(line.formatText(charset));
        }
        return texts;
    }

    @Override
    public String toString() {
        return revision + " (" + lines.size() + " lines)";
    }
}
