/*
 * A request to reveal one or more commits in the graph, with a selection mode and with merge and
 * persistence flags. A payload can be attached, and discardIfOutdated checks it against the graph
 * context before AbstractLogGraph handles the revelation. The seen set records handled entries, so
 * isSeenAll can tell when every entry has been processed.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Revelation {
    private static final Logger2 log = LogFactory.getLogger("norterex.log.revelation");
    private final Set revelations; // RevelationBase
    private final SelectionMode mode;
    /**
     * Entries already handled; RevelationBase does not override equals, so membership goes by
     * instance.
     */
    private final Set seen = new HashSet();
    private final boolean allowMerge;
    private final boolean persistent;
    private RevelationPayload payload;
    private boolean active = true;

    /**
     * Returns null for a null revelation or one whose payload the context reports as outdated,
     * logging the latter, and otherwise returns the same instance.
     */
    @Nullable
    public static Revelation discardIfOutdated(@Nullable Revelation revelation, GraphContext context) {
        if (revelation == null) {
            return null;
        } else if (GraphContext.isOutdated(revelation.payload, context)) {
            log.info("Ignoring outdated revelation " + revelation);
            return null;
        } else {
            return revelation;
        }
    }

    /**
     * Single-commit form with merging off and persistent set to true.
     */
    public Revelation(@NotNull CommitId commitId, @Nullable CommitLink commitLink, @NotNull SelectionMode mode) {
        this(Collections.singleton(new CommitRevelation(commitId, commitLink)), mode, false, true);
    }

    public Revelation(@NotNull CommitId commitId, @Nullable CommitLink commitLink, @NotNull SelectionMode mode, boolean allowMerge, boolean persistent) {
        this(Collections.singleton(new CommitRevelation(commitId, commitLink)), mode, allowMerge, persistent);
    }

    public Revelation(@NotNull Set revelations, @NotNull SelectionMode mode, boolean allowMerge, boolean persistent) {
        this.revelations = revelations;
        this.mode = mode;
        this.allowMerge = allowMerge;
        this.persistent = persistent;
    }

    public String toString() {
        return this.revelations + "(" + this.mode + ")";
    }

    /**
     * Returns a read-only view over the same set, not a copy.
     */
    @NotNull
    public Set getRevelations() {
        return Collections.unmodifiableSet(this.revelations);
    }

    /**
     * Returns a fresh set of the links that are not null; entries without a link are skipped here,
     * unlike in collectLinks.
     */
    @NotNull
    public Set getLinks() {
        Set links = new HashSet();
        Iterator i$ = this.revelations.iterator();

        while (i$.hasNext()) {
            RevelationBase revelation = (RevelationBase) i$.next();
            if (revelation.link != null) {
                links.add(revelation.link);
            }
        }

        return links;
    }

    @NotNull
    public Set getCommits() {
        Set commits = new HashSet();
        Iterator i$ = this.revelations.iterator();

        while (i$.hasNext()) {
            RevelationBase revelation = (RevelationBase) i$.next();
            commits.add(revelation.commit);
        }

        return commits;
    }

    @NotNull
    public SelectionMode getMode() {
        return this.mode;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    /**
     * True once every entry has been marked; with no entries, it is true at once.
     */
    public boolean isSeenAll() {
        return this.seen.containsAll(this.revelations);
    }

    public void markSeen(RevelationBase revelation) {
        this.seen.add(revelation);
    }

    public void collectLinks(Set links, Set unknownCommits) {
        Iterator i$ = this.revelations.iterator();

        while (i$.hasNext()) {
            RevelationBase revelation = (RevelationBase) i$.next();
            CommitLink link = revelation.link;
            if (link == null) {
                link = CommitUri.of(revelation.commit);
                unknownCommits.add(revelation.commit);
            }

            links.add(link);
        }

    }

    public boolean isAllowMerge() {
        return this.allowMerge;
    }

    @Nullable
    public RevelationPayload getPayload() {
        return this.payload;
    }

    public void setPayload(@NotNull RevelationPayload payload) {
        this.payload = payload;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
