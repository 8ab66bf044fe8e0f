/*
 * Groups time-sorted review entries into pull requests. Entries that PendingComments matches
 * become versions, grouped by ID, and ReplyMatches gives each other entry to one of those IDs as a
 * reply. Each pull request gets its versions, its replies, the identity and its source branch's
 * current head from the given heads. Both queries skip pull requests that are neither active nor
 * stale unless closed ones are asked for.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of a repository, built from the pull request entries and their replies.
 */
public final class PullRequests {
    /**
     * Keeps insertion order: the order of each pull request's earliest version in BY_TIME order.
     */
    private final @NotNull Map<ReviewId, PullRequest> pullRequests;

    private PullRequests(@NotNull Map<ReviewId, PullRequest> pullRequests) {
        this.pullRequests = pullRequests;
    }

    /**
     * Entries sharing an ID are the versions of one pull request; entries anchored at a pull
     * request's ID are its replies. The heads give the current commit of each source branch.
     */
    public static @NotNull PullRequests create(@NotNull Collection<ReviewEntry> entries, @Nullable Identity identity,
                                               @NotNull Set<HeadState> heads, @NotNull RepoConfig repo) {
        // If two heads carry the same ref, whichever the set iterates last wins.
        final Map<RefName, CommitId> branchHeads = new HashMap<>();
        for (HeadState head : heads) {
            branchHeads.put(head.getRef(), head.getCommit());
        }

        // Sorting first puts each version list and reply list in BY_TIME order.
        final List<ReviewEntry> sorted = ListUtil.sortedCopy(entries, PullRequest.BY_TIME);
        final Map<ReviewId, List<ReviewEntry>> versions = new LinkedHashMap<>();
        final Map<ReviewId, List<ReviewReply>> replies = new HashMap<>();
        for (ReviewEntry entry : sorted) {
            if (PendingComments.match(entry) != null) {
                versions.computeIfAbsent(entry.getId(), id -> new ArrayList<>()).add(entry);
            }
        }
        // A second pass so that every ID is known before replies are matched, even replies sorted
        // before their pull request's first version.
        for (ReviewEntry entry : sorted) {
            final ReviewId id = ReplyMatches.match(entry, versions.keySet());
            if (id != null) {
                replies.computeIfAbsent(id, key -> new ArrayList<>()).add(new ReviewReply(entry));
            }
        }

        final Map<ReviewId, PullRequest> pullRequests = new LinkedHashMap<>();
        for (Map.Entry<ReviewId, List<ReviewEntry>> e : versions.entrySet()) {
            final List<ReviewEntry> list = e.getValue();
            // The source branch comes from the latest version's anchor, and each such anchor must
            // carry a ref.
            final RefName source = (RefName) Assertions.notNull(list.get(list.size() - 1).getAnchor().getRef());
            // A pull request without replies gets an empty reply list.
            pullRequests.put(e.getKey(), new PullRequest(list, replies.getOrDefault(e.getKey(), Collections.emptyList()),
                    identity, PullRequest.headOf(branchHeads, source)));
        }
        return new PullRequests(pullRequests);
    }

    /**
     * @param includeClosed whether pull requests whose source branch is gone are included
     */
    public @NotNull Collection<PullRequest> getPullRequests(boolean includeClosed) {
        final List<PullRequest> result = new ArrayList<>();
        for (PullRequest pr : pullRequests.values()) {
            // A pull request that is neither active nor stale is left out unless includeClosed is
            // true.
            if (includeClosed || pr.isActive() || pr.isStale()) {
                result.add(pr);
            }
        }
        return result;
    }

    public @Nullable PullRequest findById(@NotNull ReviewId id, boolean includeClosed) {
        final PullRequest pr = pullRequests.get(id);
        // Uses the same filter as getPullRequests; an unknown ID also gives null.
        return pr != null && (includeClosed || pr.isActive() || pr.isStale()) ? pr : null;
    }
}
