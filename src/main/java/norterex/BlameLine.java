package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of a {@link BlameVersion}. A line unchanged from the previous version is the very same
 * object in both versions. It knows the version it originated in (its owner), whether it is a
 * modification of earlier lines, the line it was first taken from (source) and the range of
 * lines of the previous version it replaced (predecessors).
 */
public final class BlameLine implements GraphLine {
    private static final AtomicInteger lastNumber = new AtomicInteger();

    /** Flag of {@link #sourceFlags()}: the line replaced earlier lines. */
    public static final int MODIFIED = 1;
    /** Flag of {@link #sourceFlags()}: the line was inserted without replacing any line. */
    public static final int ADDED = 2;

    private final byte[] content;
    private final LineContent lineData;
    @Nullable
    private String text;
    @Nullable
    private final Charset charset;

    private BlameVersion origin;
    private boolean modified;
    private boolean added;
    private BlameLine sourceLine;
    private BlameVersion sourceVersion;
    private int sourceLength;
    private byte[] sourceText;
    private BlameLine predecessorStart;
    private BlameLine predecessorEnd;
    private BlameVersion predecessorVersion;
    private BlameVersion deletedIn;
    private List<BlameLine> deletedLines;
    private final int number = lastNumber.incrementAndGet();
    @Nullable
    private BlameLine childStart;
    @Nullable
    private BlameLine childEnd;

    BlameLine(byte @NotNull [] content, @NotNull LineContent lineData, @Nullable String text, @Nullable Charset charset) {
        this.content = content;
        this.lineData = lineData;
        this.text = text;
        this.charset = charset;
    }

    public byte @NotNull [] getContent() {
        return content;
    }

    @NotNull
    public LineContent getLineData() {
        return lineData;
    }

    /** The line decoded with the charset of its version (UTF-8 when it has none). */
    @NotNull
    public String getText() {
        if (text == null) {
            text = new String(content, charset != null ? charset : StandardCharsets.UTF_8);
        }
        return text;
    }

    public void setOrigin(@NotNull CommitPath revision, @NotNull BlameVersion version) {
        Assertions.check(revision.equals(version.getRevision()));
        this.origin = version;
    }

    /** The version the line originated in. */
    public BlameVersion owner() {
        return origin;
    }

    /** Same as {@link #owner()}. */
    public BlameVersion origin() {
        return origin;
    }

    /** The file and commit the line originated in, null before the line is blamed. */
    @Nullable
    public CommitPath getRevision() {
        return origin != null ? origin.getRevision() : null;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void setPredecessorRange(@Nullable BlameLine start, @Nullable BlameLine end, @Nullable BlameVersion version) {
        this.predecessorStart = start;
        this.predecessorEnd = end;
        this.predecessorVersion = version;
    }

    /**
     * Marks this line as a newer line that replaced each line of its predecessor range (the
     * sourceLength lines from predecessorStart); a line only inserted replaced none.
     */
    private void linkChildren() {
        if (added || predecessorVersion == null || predecessorStart == null) {
            return;
        }
        int start = predecessorVersion.indexOf(predecessorStart);
        for (int i = start; i >= 0 && i < start + sourceLength; i++) {
            BlameLine replaced = predecessorVersion.getLine(i);
            if (replaced.childStart == null) {
                replaced.childStart = this;
            }
            replaced.childEnd = this;
        }
    }

    /**
     * Sets where the line comes from: the source line (the line itself for a line new here) with
     * its version, the range of lines of the previous version it replaced, and whether it was
     * inserted without replacing a line.
     */
    public void setSource(@NotNull BlameLine sourceLine, @NotNull BlameVersion sourceVersion, @Nullable BlameLine predecessorStart,
                          @Nullable BlameLine predecessorEnd, @Nullable BlameVersion predecessorVersion, boolean added) {
        this.sourceLine = sourceLine;
        this.sourceVersion = sourceVersion;
        this.sourceText = sourceLine.getContent();
        this.predecessorStart = predecessorStart;
        this.predecessorEnd = predecessorEnd;
        this.predecessorVersion = predecessorVersion;
        this.sourceLength = predecessorVersion != null && predecessorStart != null && predecessorEnd != null
                ? predecessorVersion.indexOf(predecessorEnd) - predecessorVersion.indexOf(predecessorStart) + 1 : 0;
        this.added = added;
        linkChildren();
    }

    /**
     * Takes over the blame of another line (as read by {@link #origin()}, {@link #sourceRevision()},
     * {@link #sourceLine()}, {@link #sourceLength()}, {@link #sourceText()} and {@link #sourceFlags()}).
     */
    public void assign(@NotNull BlameVersion origin, @Nullable BlameVersion sourceRevision, @Nullable BlameLine sourceLine,
                       int sourceLength, byte @Nullable [] sourceText, int sourceFlags) {
        this.origin = origin;
        this.sourceVersion = sourceRevision;
        this.sourceLine = sourceLine;
        this.sourceLength = sourceLength;
        this.sourceText = sourceText;
        this.modified = (sourceFlags & MODIFIED) != 0;
        this.added = (sourceFlags & ADDED) != 0;
    }

    public BlameLine getSourceLine() {
        return sourceLine;
    }

    public BlameLine sourceLine() {
        return sourceLine;
    }

    public BlameVersion getSourceVersion() {
        return sourceVersion;
    }

    public BlameVersion sourceRevision() {
        return sourceVersion;
    }

    /** The number of lines of the previous version this line replaced. */
    public int sourceLength() {
        return sourceLength;
    }

    public byte @Nullable [] sourceText() {
        return sourceText;
    }

    public int sourceFlags() {
        return (modified ? MODIFIED : 0) | (added ? ADDED : 0);
    }

    public BlameLine getPredecessorStart() {
        return predecessorStart;
    }

    public BlameLine getPredecessorEnd() {
        return predecessorEnd;
    }

    public BlameVersion getPredecessorVersion() {
        return predecessorVersion;
    }

    public void setDeletedIn(@NotNull BlameVersion version) {
        this.deletedIn = version;
    }

    /** The version that removed the line, null while it exists. */
    @Nullable
    public BlameVersion getDeletedIn() {
        return deletedIn;
    }

    /** Records a line of the previous version that was deleted right at this line. */
    public void addDeletedLine(@NotNull BlameLine line) {
        if (deletedLines == null) {
            deletedLines = new ArrayList<>();
        }
        deletedLines.add(line);
    }

    @NotNull
    public List<BlameLine> getDeletedLines() {
        return deletedLines != null ? deletedLines : Collections.emptyList();
    }

    /** The version the line originated in, as the origin matchers read it. */
    public BlameVersion getOrigin() {
        return origin;
    }

    /** Same as {@link #getOrigin()}: the version that blame gives the line to. */
    public BlameVersion getBlameOrigin() {
        return origin;
    }

    /** Same as {@link #getOrigin()}. */
    public BlameVersion getNodes() {
        return origin;
    }

    /** The file and commit the line originated in. */
    @Nullable
    public CommitPath getPath() {
        return getRevision();
    }

    /** The line it was first taken from, null when it has no source yet. */
    @Nullable
    public BlameLine getOriginNode() {
        return sourceLine;
    }

    @Nullable
    public BlameVersion getOriginNodes() {
        return sourceVersion;
    }

    /** First line of the previous version this line replaced. */
    @Nullable
    public BlameLine getPrevious() {
        return predecessorStart;
    }

    /** Last line of the previous version this line replaced. */
    @Nullable
    public BlameLine getNext() {
        return predecessorEnd;
    }

    @Nullable
    public BlameVersion getPreviousNodes() {
        return predecessorVersion;
    }

    public boolean isRemoved() {
        return deletedIn != null;
    }

    @NotNull
    public String getContent(@NotNull Charset charset) {
        return new String(content, charset);
    }

    @Override
    public int number() {
        return number;
    }

    @Nullable
    @Override
    public CommitPath ref() {
        return getRevision();
    }

    @Override
    public byte @NotNull [] textBytes() {
        return content;
    }

    @Nullable
    @Override
    public BlameLine parentA() {
        return predecessorStart;
    }

    @Nullable
    @Override
    public BlameLine parentB() {
        return predecessorEnd;
    }

    @Nullable
    @Override
    public BlameVersion parentNode() {
        return predecessorVersion;
    }

    @Nullable
    @Override
    public BlameLine outA() {
        return sourceLine;
    }

    @Nullable
    @Override
    public BlameVersion outNode() {
        return sourceVersion;
    }

    @Nullable
    @Override
    public BlameLine childA() {
        return childStart;
    }

    @Nullable
    @Override
    public BlameLine childB() {
        return childEnd;
    }

    /** The version the replacing lines originated in. */
    @Nullable
    @Override
    public BlameVersion childNode() {
        return childStart != null ? childStart.owner() : null;
    }

    /** The lines, each followed by the lines deleted right at it when withDeleted is set. */
    @NotNull
    public static List<BlameLine> of(@NotNull java.util.Set<BlameLine> lines, boolean withDeleted) {
        final List<BlameLine> result = new ArrayList<>();
        for (BlameLine line : lines) {
            result.add(line);
            if (withDeleted) {
                result.addAll(line.getDeletedLines());
            }
        }
        return result;
    }

    /** A line removed by a later version is not shown as part of the file. */
    public boolean isHidden() {
        return isRemoved();
    }

    /** The commit the line originated in, null before the line is blamed. */
    @Nullable
    public BlameCommit getCommit() {
        return origin != null ? origin.getCommit() : null;
    }

    /** Same as {@link #getCommit()}. */
    @Nullable
    public BlameCommit getCommitRef() {
        return getCommit();
    }

    /** The line decoded with the charset, without its line ending. */
    @NotNull
    public String formatText(@NotNull Charset charset) {
        return getContent(charset).replaceFirst("\\r?\\n$", "");
    }

    @Override
    public String toString() {
        return getRevision() + ": " + getText();
    }
}
