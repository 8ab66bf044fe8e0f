/*
 * Holds the data of one commit, fixed at construction, for callers that read its id, tree, people,
 * time, message and parents. The constructor reduces the parents to a distinct list without the
 * commit itself, and every parent getter returns that same list. The commit time is stored in
 * seconds and is turned into milliseconds or a Date on request. The summary is built on demand
 * from the first paragraph of the message, and toString pairs it with the full hash.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable data of one commit: id, tree, author, committer, commit time (seconds since the
 * epoch), message, encoding, signature and parents.
 */
public class CommitInfo {

    private final CommitId id;
    private final CommitId treeId;
    @Nullable
    private final PersonIdent author;
    @Nullable
    private final PersonIdent committer;
    private final int commitTime;
    private final String message;
    @Nullable
    private final String encoding;
    @Nullable
    private final CommitSignature signature;
    private final List<CommitId> parents;

    public CommitInfo(@NotNull CommitId id, @NotNull CommitId treeId, @Nullable PersonIdent author, @Nullable PersonIdent committer,
                      int commitTime, @NotNull String message, @Nullable String encoding, @Nullable CommitSignature signature,
                      @NotNull List<CommitId> parents) {
        this.id = id;
        this.treeId = treeId;
        this.author = author;
        this.committer = committer;
        this.commitTime = commitTime;
        this.message = message;
        this.encoding = encoding;
        this.signature = signature;
        // The caller's list is not kept: normalizeParents copies it, so later changes to the
        // argument don't reach this commit.
        this.parents = normalizeParents(id, parents);
    }

    /**
     * Returns the parents in order without duplicates and without the commit's own id, as an
     * unmodifiable list.
     */
    @NotNull
    public static List<CommitId> normalizeParents(@NotNull CommitId id, @NotNull List<CommitId> parents) {
        // A LinkedHashSet keeps the first occurrence of each id in order. For example, with id C
        // and parents [A, B, A, C], the result is [A, B]. When nothing is left, the shared empty
        // list is returned.
        final LinkedHashSet<CommitId> set = new LinkedHashSet<>(parents);
        set.remove(id);
        return set.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(set));
    }

    @NotNull
    public CommitId getId() {
        return this.id;
    }

    @NotNull
    public CommitId getCommitId() {
        return this.id;
    }

    @NotNull
    public CommitId getTreeId() {
        return this.treeId;
    }

    @NotNull
    public List<CommitId> getParents() {
        return this.parents;
    }

    @NotNull
    public List<CommitId> getParentIds() {
        return this.parents;
    }

    public int getParentCount() {
        return this.parents.size();
    }

    /**
     * The ids this commit rules out as reflog heads: its parents, which it already contains.
     */
    @NotNull
    public java.util.Set<CommitId> getExcludedIds() {
        // Each call builds a new mutable HashSet, so a caller can change it without touching the
        // parents.
        return new java.util.HashSet<>(this.parents);
    }

    @Nullable
    public PersonIdent getAuthor() {
        return this.author;
    }

    @Nullable
    public PersonIdent getCommitter() {
        return this.committer;
    }

    @Nullable
    public String getAuthorName() {
        return this.author != null ? this.author.getName() : null;
    }

    @Nullable
    public String getAuthorEmail() {
        return this.author != null ? this.author.getEmailAddress() : null;
    }

    @Nullable
    public String getCommitterName() {
        return this.committer != null ? this.committer.getName() : null;
    }

    /** Returns the commit time in seconds since the epoch. */
    public int getCommitTime() {
        return this.commitTime;
    }

    /** Returns the commit time in milliseconds since the epoch. */
    public long getTimestamp() {
        // 1000L makes the product long before multiplying, so no int overflow occurs; for example,
        // 1700000000 seconds gives 1700000000000 milliseconds.
        return this.commitTime * 1000L;
    }

    @NotNull
    public Date getDate() {
        return new Date(getTimestamp());
    }

    @NotNull
    public String getMessage() {
        return this.message;
    }

    /** Returns the first paragraph of the message, joined into one line. */
    @NotNull
    public String getSummary() {
        final StringBuilder sb = new StringBuilder();
        // The "\r?\n" pattern splits on both CRLF and LF line endings, and the limit of -1 keeps
        // trailing empty strings.
        for (String line : this.message.split("\r?\n", -1)) {
            // Blank lines before any text are skipped, and the first blank line after text ends
            // the paragraph. For example, "\n  Fix bug\n in parser\n\nDetails" yields "Fix bug in
            // parser".
            if (line.trim().isEmpty()) {
                if (sb.length() > 0)
                    break;
                continue;
            }
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(line.trim());
        }
        return sb.toString();
    }

    @Nullable
    public String getEncoding() {
        return this.encoding;
    }

    @Nullable
    public CommitSignature getSignature() {
        return this.signature;
    }

    @Override
    public String toString() {
        // With an empty or all-blank message, this is the hash followed by a single space.
        return this.id.getHash() + " " + getSummary();
    }
}
