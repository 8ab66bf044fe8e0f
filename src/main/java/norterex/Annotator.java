/*
 * Builds line-by-line blame data for one file at a commit. annotate checks that the path is a
 * regular file at the start commit and runs generate inside a short-lived client environment. It
 * then resolves the git executable in a second environment and passes a view factory to
 * ApplicationThread.call. generate runs a BlameGenerator and collects its result through an
 * AnnotatorCallback. It then walks the chain of blame nodes several times: it creates one Range
 * per node and one Slot per distinct entry, records the first and last range of each slot, and
 * links slots through predecessor, merge and next-slot references. A failed linking invariant
 * dumps the blame state before asserting.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BlameChain.Entry;
import norterex.BlameChain.Node;

/**
 * Generates the annotation data of a file.
 */
public final class Annotator {

    private static final Logger2 LOG = LogFactory.getLogger("norterex.annotate.generator");

    /**
     * Sets up an annotation state.
     *
     * @param labelled The labelled of the annotated file.
     * @param start    The commit to start with or <tt>null</tt> for the current commit.
     * @return The annotation state.
     */
    @Nullable
    public static BlameView annotate(@NotNull Labelled labelled, @Nullable CommitId start,
                                             @NotNull ServiceLocator jobContext, @NotNull GitSettings target,
                                             @NotNull ProgressDialog dialog,
                                             @NotNull CommitFilter filter, @NotNull UiContext uiContext)
            throws GitException {
        LOG.debug("Annotate " + labelled);

        ServiceLocator access = jobContext;
        LineAttribution result;
        // Use a short lived environment for the repository access
        try (ClientEnvironment env = access.openEnvironment(labelled.getEnvironment(), uiContext)) {
            RepoConfig repoConfig = env.getRepoConfig();
            // The check runs before any blame work. A missing path, a directory or any other
            // non-file type at the start commit (or at HEAD when start is null) fails at once with
            // a GitException.
            if (TreeLookup.find(repoConfig, labelled.getPath(), start) != FileType.FILE) {
                // File does not exist at start id, or not a regular file
                throw new GitException(labelled.getPath() + " is no file at commit " + (start != null ? "start" : "HEAD"));
            }

            ClientRequest request = new ClientRequest(labelled.getEnvironment().getUri());
            // The Annotator lives only inside this try block, and the attribution is fully built
            // before the environment closes. Only the finished LineAttribution leaves the block.
            result = new Annotator(request, new RefCommits(repoConfig.getRepository()))
                .generate(labelled.getPath(), start, dialog, filter);
        }

        String executable;
        // A second environment is opened only to resolve the executable; result is already
        // computed, so the first one did not need to stay open.
        try (ClientEnvironment env = access.openEnvironment(labelled.getEnvironment(), uiContext)) {
            FileOps gitExecutable = env.getGitExecutable();

            executable = ExecutableResolver.resolve(labelled, gitExecutable);
        }

        // The title is the file name alone for HEAD, or the name, "@" and the formatted id when
        // start is given. result and executable are each assigned exactly once, so the lambda can
        // capture them.
        return ApplicationThread.call(() -> new AnnotationContext(labelled, target, result,
                                                                  Titles.make(labelled.getPath().getName()
                                                                              + (start != null ? "@" + CommitNames.format(start) : "")),
                                                                  jobContext, executable));
    }

    /** The request context to be used to create the graph. */
    private final ClientRequest request;

    /**
     * Supplies the HEAD id when no start commit is given and the repository used to find the
     * working tree store; it is also passed to the blame generator.
     */
    private final RefCommits refCommits;

    /**
     * Flags passed to the blame generator.
     */
    private final int detectionFlags;

    /**
     * Initializes a new instance of the {@link Annotator} class.
     *
     * @param request          The request context.
     * @param refernceProvider The reference provider to resolve reference names.
     */
    private Annotator(ClientRequest request, RefCommits refernceProvider) {
        // The detection flags are read from BlameGenerator.additionToleranceProp at construction
        // time, not at each generate call.
        this(request, refernceProvider, BlameGenerator.additionToleranceProp.getValue());
    }

    /**
     * Initializes a new instance of the {@link Annotator} class.
     *
     * @param request        The request context.
     * @param refernceResolver The reference resolver to resolve reference names.
     * @param detectionFlags The flags passed to the blame generator.
     */
    public Annotator(ClientRequest request, RefCommits refernceResolver, int detectionFlags) {
        this.request = request;
        this.refCommits = refernceResolver;
        this.detectionFlags = detectionFlags;
    }

    /**
     * Generates the line attribution of a file.
     *
     * @param file      The path of the file relative to the repository
     * @param start     The id of the commit to start with or <tt>null</tt> for the current commit.
     * @param dialog    The dialog.
     * @param filter    The filter.
     * @return The line attribution.
     */
    public LineAttribution generate(@NotNull RepoPath file, @Nullable CommitId start,
                               @NotNull ProgressDialog dialog, @NotNull CommitFilter filter)
            throws GitException {
        if (start == null) {
            // A null start is replaced by HEAD here, so the start key, the generator and later
            // lookups all use a concrete id.
            start = refCommits.getHeadId();
        }

        CommitPath startKey = new CommitPath(start, file);
        BlameStart graph = BlameGenerator.create(request, startKey, null, refCommits);
        ParentMode parentMode = ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPT_FOR_ADDITION_IN_MERGE;
        BlameGenerator blame = new BlameGenerator(graph.cache(), start, true, parentMode, false,
                                                  StandardCharsets.UTF_8, detectionFlags);
        // The working tree store is looked up by the path of the repository directory.
        WorkingTreeStore workingTreeStore = StoreFactory.getInstance().getStore(refCommits.getRepository().getDirectory().toPath());

        // The callback writes the blame result and its map into these holders, which are read
        // right after generate returns. The code therefore expects onResult to have been called by
        // then; otherwise blameResult is null and the charset lookup below throws a
        // NullPointerException.
        AtomicReference blameRef = new AtomicReference();
        AtomicReference migrationsRef = new AtomicReference();
        ResultListener generatorCallback = new AnnotatorCallback(this, blameRef, migrationsRef, dialog);
        blame.generate(refCommits, workingTreeStore, generatorCallback, filter);
        BlameResult blameResult = (BlameResult)blameRef.get();
        Map migrations = (Map)migrationsRef.get();

        // Collects the commits and their line ranges
        LineAttribution commits = new LineAttribution(false);

        // Set up annotations for each node
        Charset encoding = blameResult.getCharset();
        // Maps a commit record to an AnnotatedCommit holding the record's id and its commit's id.
        // Author name, author time converted to a Date, and the full message are filled in only
        // when the blame result has a log entry for that commit; otherwise the commit has no
        // details.
        CommitResolver commitResolver = new CommitResolver(
            (Function<CommitRecord, AnnotatedCommit>) annotatedCommit -> {
                AnnotatedCommit commit = new AnnotatedCommit(annotatedCommit.getCommitId(), annotatedCommit.getCommit().getCommitId());
                LogEntry logEntry = blameResult.getLogEntries().get(annotatedCommit.getCommit().getCommitId());
                if (logEntry != null) {
                    org.eclipse.jgit.lib.PersonIdent author = logEntry.details().getAuthorIdent();
                    commit.setDetails(author.getName(), Date.from(author.getWhenAsInstant()), logEntry.details().getFullMessage());
                }
                return commit;
            });
        Map<Node, Range> nodeRanges = new HashMap<>();
        Set annotatedCommits = new HashSet<>();

        // The walk starts at the node for the head node's root id, and every later pass follows
        // getNeighbor(false) from the chosen start.
        Node rootNode = blameResult.getNode(blameResult.getHeadNode().getRootId());
        // Skip leading nodes whose entries equal those of their neighbor
        while (rootNode != null) {
            Node child = rootNode.getNeighbor(true);
            // While the node reached by getNeighbor(true) holds the same entry objects in the same
            // order, the start moves to it. Entries are compared by identity, so distinct but
            // equal entries end the skip.
            if (child == null || !haveSameChildren(rootNode, child)) {
                break;
            }
            rootNode = child;
        }
        for (Node n = rootNode; n != null; n = n.getNeighbor(false)) {
            AnnotatedCommit c = (AnnotatedCommit)commitResolver.resolve(n.getId());
            // One range per node, added in walk order; the map lets later passes find a node's
            // range directly.
            nodeRanges.put(n, commits.addCommit(c));
            annotatedCommits.add(c);
        }

        Map<Entry, Slot> allSlots = new HashMap<>();
        int maxId = -1;
        for (Node n = rootNode; n != null; n = n.getNeighbor(false)) {

            Range totalRange = nodeRanges.get(n);
            AnnotatedCommit commit = (AnnotatedCommit)totalRange.getCommit();

            for (int i = 0; i < n.getEntryCount(); i++) {
                Entry entry = n.getEntry(i);
                // An entry shared by several nodes gets a single Slot, created the first time the
                // entry is seen and then added to every node range that holds it. Slot identity
                // therefore follows entry identity.
                Slot slot = allSlots.get(entry);
                if (slot == null) {
                    CommitRecord prev = entry.getRecord();
                    AnnotatedCommit a = null;
                    // An entry without a record leaves the slot's commit null, while the node's
                    // own commit is always stored as the node commit.
                    if (prev != null) {
                        a = (AnnotatedCommit)commitResolver.resolve(prev);
                    }

                    slot = new Slot(entry.getLineCount(), commits, encoding);
                    slot.setCommit(a);
                    slot.setNodeCommit(commit);
                    slot.setCommitTime(entry.getCommitTime());
                    // Strips a trailing line break: "foo\r\n" and "foo\n" both become "foo", and
                    // text without one stays as it is.
                    slot.setText(entry.getText().replaceFirst("\\r?\\n$", ""));
                    slot.initialize();
                    allSlots.put(entry, slot);
                    // maxId sizes the arrays below, which are indexed by slot id. It stays -1 when
                    // no node has entries, which gives empty arrays.
                    maxId = Math.max(slot.getId(), maxId);
                }
                totalRange.addSlot(slot);
            }
        }

        // Find the first and the last commit range for each slot
        Range[] entryRanges = new Range[maxId+1];
        Arrays.fill(entryRanges, null);
        Range[] lastEntryRanges = new Range[maxId+1];
        Arrays.fill(lastEntryRanges, null);
        for (AnnotatedCommit c : (List<AnnotatedCommit>)commits.getCommits()) {
            Range r = commits.getRange(c);
            int lastStart = r.getIndex();
            for (int i = 0, cc = r.getSlotCount(); i < cc; i++) {
                Slot l = r.getSlot(i);
                // Keeps the range with the lowest index as the slot's first range and the one with
                // the highest index as its last; the strict comparisons keep the earlier-seen
                // range on ties. Example: a slot in ranges with indices 2, 5 and 3 ends with first
                // 2 and last 5.
                if (entryRanges[l.getId()] == null || lastStart < entryRanges[l.getId()].getIndex()) {
                    entryRanges[l.getId()] = r;
                }
                if (lastEntryRanges[l.getId()] == null || lastStart > lastEntryRanges[l.getId()].getIndex()) {
                    lastEntryRanges[l.getId()] = r;
                }
            }
        }

        for (Node n = rootNode; n != null; n = n.getNeighbor(false)) {
            for (int i = 0, cc = n.getEntryCount(); i < cc; i++) {
                Entry e = n.getEntry(i);
                Slot l = allSlots.get(e);
                Entry predecessor = e.getPredecessorEntry();
                // The predecessor link is set only when the predecessor entry maps to a different
                // slot, so a shared entry never points at its own slot. If the predecessor has no
                // slot, null is passed.
                if (predecessor != null && allSlots.get(predecessor) != l) {
                    l.setPredecessorSlot(allSlots.get(predecessor));
                }
                Entry parentEntry = e.getParentEntry();
                Node parentNode = e.getParentNode();
                // With a parent present, the slot's commit must be non-null and the parent entry
                // must have a record, or the Assertions check fails. When names differ, the slot's
                // former commit is kept as its previous commit.
                if (parentEntry != null && parentNode != null) {
                    // Use the parent's commit if it differs from the slot's commit
                    AnnotatedCommit currentSlot = (AnnotatedCommit)Assertions.checkNotNull((AnnotatedCommit)l.getCommit());
                    AnnotatedCommit nextSlot = (AnnotatedCommit)commitResolver.resolve((CommitRecord)Assertions.checkNotNull(
                        parentEntry.getRecord()));
                    if (!Objects.equals(currentSlot.getName(), nextSlot.getName())) {
                        l.setCommit(nextSlot);
                        l.setPreviousCommit(currentSlot);
                    }
                }

                if (e.getMergeEntry() != null) {
                    Slot mergeSlot = allSlots.get(e.getMergeEntry());

                    l.setMergeSlot(mergeSlot);
                    // The merge entry must have a slot, because its id is read here. The merge
                    // slot gets this slot as its next slot only when its first range comes after
                    // this slot's last range, for example a first index of 6 against a last index
                    // of 4.
                    if (entryRanges[mergeSlot.getId()].getIndex() > lastEntryRanges[l.getId()].getIndex()) {
                        mergeSlot.setNextSlot(l);
                    }
                }
            }
        }

        // skipped is true when any node's range received no slots. Both invariant checks below
        // then accept a missing link.
        boolean skipped = false;
        for (Node n = rootNode; n != null; n = n.getNeighbor(false)) {
            if (nodeRanges.get(n).getSlotCount() == 0) {
                skipped = true;
                break;
            }
        }

        // Link the slots that have no next slot yet
        Node prevNode = null;
        for (Node n = rootNode; n != null; n = n.getNeighbor(false)) {
            // An effectively final copy of n, which the message lambdas need because n changes on
            // each iteration.
            Node _node = n;

            for (int i = 0, cc = n.getEntryCount(); i < cc; i++) {
                Entry e = n.getEntry(i);
                Slot l = allSlots.get(e);

                // Only slots with no next slot yet are linked, starting from the second node and
                // only when the slot's first range index is above zero. Links already set through
                // merges stay as they are.
                if (prevNode != null && entryRanges[l.getId()].getIndex() > 0 && l.getNextSlot() == null) {
                    // In a node that is not first in its chain, the slot links to the slot of the
                    // previous node's first entry. If the previous node has no entries, the slot
                    // stays unlinked.
                    if (!n.isFirstInChain()) {
                        if (prevNode.getEntryCount() > 0) {
                            l.setNextSlot(allSlots.get(prevNode.getEntry(0)));
                        }
                    } else {
                        // In a chain's first node, a slot after position 0 looks at the slot just
                        // before it in the node's range. If that slot has a next slot, the next
                        // slot is used instead.
                        if (i > 0) {
                            Range nodeRange = nodeRanges.get(n);
                            Slot lSrc = nodeRange.getSlot(i - 1);

                            Slot nextNodeSlot = findPreviousNode(l, lSrc, nodeRange, entryRanges);
                            // The supplier builds the message only when the condition fails.
                            checkInvariant(nextNodeSlot != null || skipped, blameResult, migrations, () -> {
                                StringBuilder builder = new StringBuilder();
                                builder.append("nextNode != null: ");
                                builder.append("node=");
                                builder.append(describeNode(e));
                                builder.append(";nodes=");
                                builder.append(describeNodes(_node));
                                builder.append(";beforeNode=");
                                builder.append(describeNode(findKeyByValue(lSrc, allSlots)));
                                builder.append(";nextNode=");
                                builder.append(describeNode(findKeyByValue(nextNodeSlot, allSlots)));
                                return builder.toString();
                            });
                            if (nextNodeSlot != null) {
                                l.setNextSlot(nextNodeSlot);
                            }
                        } else {
                            Range nodeRange = nodeRanges.get(n);
                            // A slot at position 0 instead tries the node range's slots from index
                            // 1 onward and takes the first one that starts earlier.
                            for (int j = 1, count = nodeRange.getSlotCount(); j < count; j++) {
                                Slot candidate = findPreviousNode(l, nodeRange.getSlot(j), nodeRange, entryRanges);

                                if (candidate != null) {
                                    l.setNextSlot(candidate);
                                    break;
                                }
                            }

                            checkInvariant(l.getNextSlot() != null || skipped, blameResult, migrations, () -> {
                                StringBuilder builder = new StringBuilder();
                                builder.append("node.getNextNode() != null: ");
                                builder.append("node=");
                                builder.append(describeNode(e));
                                builder.append(";nodes=");
                                builder.append(describeNodes(_node));
                                return builder.toString();
                            });
                        }
                    }
                }
            }
            prevNode = n;
        }

        // The attribution is finished before it is returned, after all slot links are in place.
        commits.finish(false);
        return commits;
    }

    @Nullable
    private static Entry findKeyByValue(@Nullable Slot beforeNode, @NotNull Map map) {
        // Reverse lookup by identity over all keys, linear in the map size and used only while
        // building a failure message. Returns null for a null slot or when no key maps to it.
        if (beforeNode == null) {
            return null;
        }

        for (Object entry : map.keySet()) {
            if (map.get(entry) == beforeNode) {
                return (Entry)entry;
            }
        }

        return null;
    }

    @Nullable
    private static String describeNode(@Nullable Entry node) {
        // Formats name[position]; for example, name x at position 3 gives x[3]. A null entry gives
        // null.
        if (node == null) {
            return null;
        }
        return node.getName() +
               "[" + node.getPosition() + "]";
    }

    @Nullable
    private static String describeNodes(@Nullable Node nodes) {
        if (nodes == null) {
            return null;
        }
        // Formats name[depth] for the node.
        return nodes.getName() + "[" + nodes.getDepth() + "]";
    }

    private static void checkInvariant(boolean condition,
            BlameResult blameResult, Map map2, Supplier messageProvider) {
        // On failure the blame result and map are dumped first, then Assertions.checkWithMessage
        // is called with a false condition and the supplied message.
        if (condition) {
            return;
        }

        BlameDebugDump.dump(blameResult, map2);
        Assertions.checkWithMessage(false, (String)messageProvider.get());
    }

    private static boolean haveSameChildren(Node n, Node child) {
        // Entries are compared by reference, position by position, once the counts match.
        if (n.getEntryCount() != child.getEntryCount()) {
            return false;
        }

        for (int i = 0; i < n.getEntryCount(); i++) {
            if (n.getEntry(i) != child.getEntry(i))
                return false;
        }

        return true;
    }

    /**
     * Finds the slot to link the given slot to, or <tt>null</tt> if the candidate does not start earlier.
     *
     * @param cause     Slot for which to find predecessor
     * @param candidate Search candidate
     */
    @Nullable
    private static Slot findPreviousNode(@NotNull Slot cause, @NotNull Slot candidate,
                                         Range nodeRange, Range[] entryRanges) {
        Slot lSrc;
        // The candidate's next slot stands in for the candidate when it is set. Example: if the
        // cause first appears at range index 4 and that slot at 2, the slot is returned; at 4 or
        // later the result is null. The assertion also requires the result to start before the
        // node's own range.
        lSrc = candidate.getNextSlot() == null ? candidate : candidate.getNextSlot();
        int nextNodeStart = entryRanges[lSrc.getId()].getIndex();
        int minRangeStart = entryRanges[cause.getId()].getIndex();
        if (nextNodeStart < minRangeStart) {
            Assertions.check(nextNodeStart < nodeRange.getIndex());
            return lSrc;
        }

        return null;
    }
}
