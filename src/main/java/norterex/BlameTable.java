package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame of one file: a {@link BlameVersion} for each file path at each commit of its
 * history, in the order they were added.
 */
public final class BlameTable {
    private static final Logger2 log = LogFactory.getLogger("deepgit.annotate.table");

    private final boolean followRenames;
    private final boolean trackCopies;
    private final Charset charset;
    private final BlameStart start;
    private final Map<CommitPath, BlameVersion> versions = new LinkedHashMap<>();
    private boolean finished;

    public BlameTable(boolean followRenames, boolean trackCopies, @NotNull Charset charset, @NotNull BlameStart start) {
        this.followRenames = followRenames;
        this.trackCopies = trackCopies;
        this.charset = charset;
        this.start = start;
    }

    @NotNull
    public Charset getCharset() {
        return charset;
    }

    @NotNull
    public BlameStart getStart() {
        return start;
    }

    /** The file version blame started at. */
    @NotNull
    public CommitPath root() {
        return start.target();
    }

    public boolean isFollowRenames() {
        return followRenames;
    }

    public boolean isTrackCopies() {
        return trackCopies;
    }

    /** A new version, not yet part of the table (see {@link #addVersion}). */
    @NotNull
    public BlameVersion createVersion(@NotNull CommitPath revision, boolean binary, boolean regular) {
        return new BlameVersion(revision, binary, regular);
    }

    /**
     * Adds a version diffed against previous (null for the first one). joined tells that previous
     * belongs to another, already blamed chain of history.
     */
    public void addVersion(@NotNull BlameVersion version, @Nullable BlameVersion previous, boolean joined) {
        Assertions.check(!versions.containsKey(version.getRevision()));
        version.setPrevious(previous, joined);
        versions.put(version.getRevision(), version);
    }

    @Nullable
    public BlameVersion find(@NotNull CommitPath revision) {
        return versions.get(revision);
    }

    @Nullable
    public BlameVersion findVersion(@NotNull CommitPath revision) {
        return versions.get(revision);
    }

    @NotNull
    public BlameVersion getVersion(@NotNull CommitPath revision) {
        return Assertions.notNull(versions.get(revision));
    }

    @NotNull
    public BlameVersion linesFor(@NotNull CommitPath revision) {
        return getVersion(revision);
    }

    @NotNull
    public Collection<BlameVersion> getVersions() {
        return Collections.unmodifiableCollection(new ArrayList<>(versions.values()));
    }

    /** Ties the lines of a non-primary parent to the merge that has it as parent. */
    public void linkLines(@NotNull BlameVersion parentLines, @NotNull BlameVersion mergeLines) {
        parentLines.linkMergedInto(mergeLines);
    }

    /**
     * Checks that every version is sealed and every line has an owner; with checks enabled a
     * failure trips an assertion, else it is logged.
     */
    public void validate(boolean checks) {
        finished = true;
        for (BlameVersion version : versions.values()) {
            boolean valid = version.isSealed();
            for (BlameLine line : version.getLines()) {
                valid &= line.owner() != null;
            }
            if (!valid) {
                if (checks) {
                    Assertions.check(false);
                }
                log.warn("Incomplete blame of " + version);
            }
        }
    }

    /** Whether the blame is complete: every version has been diffed and validated. */
    public boolean isFinished() {
        return finished;
    }

    /** Same as {@link #getVersion(CommitPath)}. */
    @NotNull
    public BlameVersion getNodes(@NotNull CommitPath revision) {
        return getVersion(revision);
    }

    @Override
    public String toString() {
        return "BlameTable " + start + " (" + versions.size() + " versions)";
    }
}
