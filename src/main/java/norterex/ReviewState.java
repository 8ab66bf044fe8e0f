package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The pull requests and review comments loaded for one repository, the commits that are versions
 * of pull requests, and which of them the log currently shows.
 */
public final class ReviewState {
    private final @NotNull ReviewDatabase database;
    private final @NotNull PullRequests pullRequests;
    private final @NotNull Set<CommitId> commitsOfInterest;
    private final @NotNull Map<CommitId, List<VersionComment>> lineComments;
    private final @NotNull ReviewThreads threads;
    private final @NotNull MentionContext mentionContext;
    private final @NotNull RenderContext renderContext = new RenderContext();
    private final Map<CommitId, Annotation> versions = new HashMap<>();
    private final Set<CommitId> visibleVersions = new HashSet<>();
    private final Set<CommitId> visibleThreads = new HashSet<>();

    /**
     * @param commitsOfInterest the commits the log must include; the caller may still add to the set
     */
    public ReviewState(@NotNull ReviewDatabase database, @NotNull PullRequests pullRequests,
                       @NotNull Set<CommitId> commitsOfInterest, @NotNull Map<CommitId, List<VersionComment>> lineComments,
                       @NotNull ReviewThreads threads, @NotNull MentionContext mentionContext) {
        this.database = database;
        this.pullRequests = pullRequests;
        this.commitsOfInterest = commitsOfInterest;
        this.lineComments = lineComments;
        this.threads = threads;
        this.mentionContext = mentionContext;
    }

    public @NotNull ReviewDatabase getDatabase() {
        return database;
    }

    public @NotNull PullRequests getPullRequests() {
        return pullRequests;
    }

    public @NotNull Set<CommitId> getCommitsOfInterest() {
        return Collections.unmodifiableSet(commitsOfInterest);
    }

    public @NotNull Map<CommitId, List<VersionComment>> getLineComments() {
        return lineComments;
    }

    public @NotNull ReviewThreads getThreads() {
        return threads;
    }

    public @NotNull MentionContext getMentionContext() {
        return mentionContext;
    }

    public @NotNull RenderContext getRenderContext() {
        return renderContext;
    }

    public synchronized void putVersion(@NotNull CommitId id, @NotNull VersionEntry entry) {
        versions.put(id, entry);
    }

    /** The pull request versions by commit. */
    public synchronized @NotNull Map<CommitId, Annotation> getComments() {
        return new HashMap<>(versions);
    }

    /**
     * Takes over which versions and which commits with threads the laid-out log shows.
     */
    public synchronized void applyChange(@NotNull CommitGraphLayout layout) {
        visibleVersions.clear();
        visibleThreads.clear();
        for (Object o : layout.getCommitList()) {
            final CommitId id = ((Commit) o).getId();
            if (versions.containsKey(id)) {
                visibleVersions.add(id);
            }
            if (threads.getLines().contains(id)) {
                visibleThreads.add(id);
            }
        }
    }

    /** A version the user chose from a pull request's list counts as shown. */
    public synchronized void selectVersion(@NotNull CommitId version) {
        visibleVersions.add(version);
    }

    public synchronized @NotNull Set<CommitId> getVisibleVersions() {
        return new HashSet<>(visibleVersions);
    }

    public synchronized @NotNull Set<CommitId> getVisibleThreads() {
        return new HashSet<>(visibleThreads);
    }
}
