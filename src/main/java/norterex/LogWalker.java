/*
 * Walks commit history backwards from start points while tracking file paths, deciding for each
 * commit whether the tracked content changed and which parents to follow. Each commit carries path
 * entries: they are seeded from the tips and pushed onto parents as the parents are compared. A
 * newly added path can be linked through a detected rename or a first-parent search. For every
 * processed commit the consumer receives one FileChange per entry, the queued parents and a
 * content-change flag. The sink also creates the commits the RevWalk parses, which is why the
 * casts to LogCommit hold.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogWalker {
    static final Logger2 LOG = LogFactory.getLogger("norterex.log.core");
    private final ParentMode parentMode;
    final CommitFactory sink;
    private final boolean followRenames;
    private final boolean pruneUnchanged;
    /**
     * Also the depth of the traceRename search; zero turns that search off.
     */
    private final int maxDepth;
    /**
     * Counts rename-detection calls made by this instance; getRenameCount reports it.
     */
    private final MutableInt renameBudget = new MutableInt(0);
    private int processedCount;

    /**
     * Joins the segments with slashes before parsing; for example, ["src", "Main.java"] gives
     * "src/Main.java".
     */
    public static RepoPath joinPath(String[] path) {
        StringBuilder sb = new StringBuilder();

        for (String part : path) {
            if (sb.length() > 0) {
                sb.append("/");
            }

            sb.append(part);
        }

        return RepoPath.parse(sb.toString());
    }

    public LogWalker(ParentMode parentMode, CommitFactory sink, boolean followRenames, boolean pruneUnchanged, int maxDepth) {
        this.parentMode = parentMode;
        this.sink = sink;
        this.followRenames = followRenames;
        this.pruneUnchanged = pruneUnchanged;
        this.maxDepth = maxDepth;
    }

    public void walkCommits(@NotNull RefCommits ancestry, @NotNull CommitOrdering ordering, @NotNull Collection tips, @NotNull CommitConsumer consumer, @NotNull ProgressListener progress) throws IOException {
        // Null when renames are not followed, which makes every rename lookup return null.
        RenameDetector2 renameDetector = this.followRenames ? RenameDetector2.create(ancestry) : null;
        try (ObjectReader reader = ancestry.newObjectReader(); RevWalk walk = new LogRevWalk(this, reader)) {
        ObjectReader objectReader = walk.getObjectReader();
        CommitQueue commitQueue = new CommitQueue(ordering);
        Set seenCommitIds = new HashSet();
        Iterator tipIter = tips.iterator();

        while (tipIter.hasNext()) {
            StartPoint tip = (StartPoint) tipIter.next();
            CommitId commitId = tip.getCommitId();
            LogCommit commit = (LogCommit) walk.parseCommit(CommitIdConverter.toObjectId(commitId));
            // Several tips can name the same commit with different paths; each path is added, but
            // the commit is queued once.
            addEntry(commit, new PathEntry(tip.getPath().getSegments()));
            if (seenCommitIds.add(commitId)) {
                commitQueue.add(commit);
            }
        }

        // A commit can be queued again through another child; the flag makes only its first poll
        // do the work.
        RevFlag flag = walk.newFlag("processed");

        while (true) {
            progress.checkCancelled();
            LogCommit queuedCommit = commitQueue.poll();
            ++this.processedCount;
            LogCommit curCommit = queuedCommit;
            if (queuedCommit == null) {
                return;
            }

            if (!curCommit.has(flag)) {
                curCommit.add(flag);
                Assertions.check(curCommit.pathEntries.length > 0);

                for (PathEntry entry : curCommit.pathEntries) {
                    if (entry.existing == null) {
                        // Computed once per entry: whether the full path is present in this
                        // commit.
                        entry.existing = existsInCommit(entry, objectReader, curCommit);
                    }
                }

                RevCommit[] parentCommits = ParentCommits.getParents(queuedCommit);
                List parentsToTraverse = new ArrayList();
                // Holds, per parent, the strongest change over all entries; null means no entry
                // differs from that parent.
                ChangeKind[] setForDuplicateCheck = new ChangeKind[parentCommits.length];

                for (int i = 0; i < parentCommits.length; ++i) {
                    LogCommit parent = (LogCommit) parentCommits[i];
                    if (parent.getTree() == null) {
                        walk.parseCommit(parent);
                    }

                    for (PathEntry entry : curCommit.pathEntries) {
                        PathEntry existingEntry = findEntry(parent, entry.path);
                        if (existingEntry == null) {
                            existingEntry = new PathEntry(entry.path);
                        }

                        ChangeKind entryChange = diffEntry(new PathTreeCursor(entry, objectReader, curCommit), new PathTreeCursor(existingEntry, objectReader, parent), 0);
                        // Example: if one entry shows CHANGE and another shows ADDITION against
                        // parent i, ADDITION is kept, since the rank order is none, CHANGE,
                        // ADDITION, DELETION.
                        setForDuplicateCheck[i] = maxChange(entryChange, setForDuplicateCheck[i]);
                        if (entryChange == ChangeKind.ADDITION) {
                            String[] previousPath = null;
                            // Rename detection runs for the first parent, or for a later parent
                            // once the first parent already shows a change.
                            if (i == 0 || setForDuplicateCheck[0] != null) {
                                previousPath = findRenamedPath(entry.path, queuedCommit, parent, renameDetector, this.renameBudget);
                            }

                            if (previousPath != null) {
                                existingEntry = new PathEntry(previousPath);
                            } else if (this.pruneUnchanged) {
                                existingEntry = null;
                            }
                        } else if (entryChange == ChangeKind.DELETION) {
                            // A deletion relative to this commit means the path exists in the
                            // parent.
                            existingEntry.existing = true;
                        } else {
                            if (existingEntry.existing == null) {
                                existingEntry.existing = false;
                            }

                            // For an unchanged or changed path, presence in the current commit
                            // implies presence in the parent, so the flag is widened. It defaults
                            // to false first so that the boolean expression has a value.
                            existingEntry.existing = existingEntry.existing || entry.existing;
                        }

                        if (existingEntry != null) {
                            // addEntry keeps any entry the parent already has for this path, so
                            // the first entry recorded wins.
                            addEntry(parent, existingEntry);
                        } else {
                            // Searches the first-parent chain for where the path stops being an
                            // addition. Every commit passed gets an entry, and the last pair's
                            // entry becomes this entry's previous.
                            List entriesAndCommits = traceRename(curCommit, entry, renameDetector, walk, objectReader, this.maxDepth, this.renameBudget);
                            if (entriesAndCommits != null) {
                                Iterator pairIter = entriesAndCommits.iterator();

                                while (pairIter.hasNext()) {
                                    Pair2 commitAndEntry = (Pair2) pairIter.next();
                                    addEntry((LogCommit) commitAndEntry.first(), (PathEntry) commitAndEntry.second());
                                }

                                existingEntry = (PathEntry) ((Pair2) entriesAndCommits.get(entriesAndCommits.size() - 1)).second();
                            } else {
                                existingEntry = null;
                            }
                        }

                        entry.previous = existingEntry;
                    }
                }

                boolean isMergeChange = false;
                boolean isContentChange = false;

                for (PathEntry entry : curCommit.pathEntries) {
                    // True when any tracked path exists in this commit.
                    isMergeChange |= entry.existing;
                }

                // A root commit, a single-parent commit or any commit in primary-parent mode
                // follows at most the first parent. A root counts as a change when a tracked path
                // exists in it.
                if (parentCommits.length == 1 || this.parentMode == ParentMode.PRIMARY_PARENT_ONLY) {
                    if (parentCommits.length >= 1) {
                        this.enqueueParent(commitQueue, parentCommits, 0, parentsToTraverse);
                        isContentChange = isContentChange || setForDuplicateCheck[0] != null;
                    } else {
                        isContentChange = isMergeChange;
                    }
                } else if (parentCommits.length > 1) {
                    // Finds the one non-first parent with no change; two or more such parents
                    // cancel it. Example: parents [P0, P1, P2] with P1 unchanged and P2 changed
                    // give P1 at index 1.
                    RevCommit uniqueUnchangedCommit = null;
                    int enqueuedParentIndex = -1;

                    for (int j = 1; j < parentCommits.length; ++j) {
                        if (setForDuplicateCheck[j] == null) {
                            if (uniqueUnchangedCommit != null) {
                                uniqueUnchangedCommit = null;
                                enqueuedParentIndex = -1;
                                break;
                            }

                            uniqueUnchangedCommit = parentCommits[j];
                            enqueuedParentIndex = j;
                        }
                    }

                    // All parents are queued, but the content flag reflects only the first parent.
                    if (this.parentMode == ParentMode.ALL_PARENTS) {
                        for (int j = 0; j < parentCommits.length; ++j) {
                            this.enqueueParent(commitQueue, parentCommits, j, parentsToTraverse);
                        }

                        isContentChange |= setForDuplicateCheck.length > 0 && setForDuplicateCheck[0] != null;
                    } else if (setForDuplicateCheck[0] == null) {
                        this.enqueueParent(commitQueue, parentCommits, 0, parentsToTraverse);
                    } else if (uniqueUnchangedCommit != null) {
                        // The first parent is also followed in unchanged-and-primary mode, or in
                        // the exception mode when the first parent's change is not an addition.
                        // Unchanged-parent-only mode follows just the unchanged parent.
                        if (this.parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT || this.parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPT_FOR_ADDITION_IN_MERGE && setForDuplicateCheck[0] != ChangeKind.ADDITION) {
                            this.enqueueParent(commitQueue, parentCommits, 0, parentsToTraverse);
                            isContentChange = true;
                        }

                        if (parentCommits[0] != uniqueUnchangedCommit) {
                            this.enqueueParent(commitQueue, parentCommits, enqueuedParentIndex, parentsToTraverse);
                        }
                    } else {
                        // With no unique unchanged parent, the commit counts as a change and every
                        // parent is followed.
                        isContentChange = true;

                        for (int j = 0; j < parentCommits.length; ++j) {
                            this.enqueueParent(commitQueue, parentCommits, j, parentsToTraverse);
                        }
                    }
                }

                FileChange[] entriesList = new FileChange[curCommit.pathEntries.length];

                for (int i = 0; i < curCommit.pathEntries.length; ++i) {
                    PathEntry entry = curCommit.pathEntries[i];
                    String[] path = entry.path;
                    String[] originalPath = path;
                    PathEntry previousEntry = entry.previous;
                    RepoPath oldPath = previousEntry != null ? joinPath(previousEntry.path) : null;
                    // The id and mode come from the last path level; oldPath is null when the
                    // entry has no previous entry.
                    FileChange commitFileChange = new FileChange(joinPath(originalPath), oldPath, entry.ids[path.length - 1], entry.modes[path.length - 1]);
                    entriesList[i] = commitFileChange;
                }

                Assertions.check(new HashSet(parentsToTraverse).size() == parentsToTraverse.size());
                // When no parent is followed but a tracked path exists here, the path's history
                // ends at this commit, which is reported as a change.
                if (parentsToTraverse.size() == 0 && isMergeChange) {
                    isContentChange = true;
                }

                // A false answer ends the walk; the try block closes the reader and the RevWalk.
                if (!consumer.accept(queuedCommit, entriesList, parentsToTraverse, isContentChange)) {
                    break;
                }
            }
        }
        }

    }

    public int getProcessedCount() {
        return this.processedCount;
    }

    public int getRenameCount() {
        return this.renameBudget.get();
    }

    /**
     * A parent without path entries is skipped, since nothing is tracked there; for the others,
     * the queue and the parent list are updated together.
     */
    private void enqueueParent(CommitQueue commitQueue, RevCommit[] parentCommits, int index, List parentsToTraverse) {
        LogCommit parent = (LogCommit) parentCommits[index];
        if (parent.pathEntries.length != 0) {
            commitQueue.add(parent);
            parentsToTraverse.add(parent);
        }
    }

    /**
     * Appends by copying into an array one element longer; an entry whose path is already present
     * is ignored.
     */
    private static void addEntry(LogCommit commit, PathEntry newEntry) {
        if (findEntry(commit, newEntry.path) == null) {
            PathEntry[] oldEntries = commit.pathEntries;
            PathEntry[] newEntries = new PathEntry[oldEntries.length + 1];
            System.arraycopy(oldEntries, 0, newEntries, 0, oldEntries.length);
            newEntries[newEntries.length - 1] = newEntry;
            commit.pathEntries = newEntries;
        }
    }

    @Nullable
    private static PathEntry findEntry(LogCommit commit, String[] path) {
        for (PathEntry entry : commit.pathEntries) {
            if (Arrays.equals(entry.path, path)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * False when any level of the path resolves to the zero id, meaning a segment is absent; a
     * missing object is logged and also gives false.
     */
    private static boolean existsInCommit(PathEntry entry, ObjectReader objectReader, LogCommit commit) {
        try {
            PathTreeCursor treeIterator = new PathTreeCursor(entry, objectReader, commit);

            for (int i = 0; i < treeIterator.levels.length; ++i) {
                if (ObjectId.zeroId() == treeIterator.idAt(i)) {
                    return false;
                }
            }

            return true;
        } catch (MissingObjectException e) {
            LOG.e(e.getMessage());
            return false;
        }
    }

    @NotNull
    static String entryName(CanonicalTreeParser parser) {
        int lengthBefore = parser.getNameOffset();
        int nameLength = parser.getNameLength();
        byte[] nameBytes = new byte[lengthBefore + nameLength];
        parser.getName(nameBytes, lengthBefore);
        return new String(nameBytes, lengthBefore, nameLength, StandardCharsets.UTF_8);
    }

    @Nullable
    private static List traceRename(@NotNull LogCommit currentCommit, @NotNull PathEntry entry, @Nullable RenameDetector2 renameDetector, @NotNull RevWalk walk, @NotNull ObjectReader objectReader, int maxDepth, @NotNull MutableInt renameBudget) throws IOException {
        if (maxDepth == 0) {
            return null;
        }

        ArrayList resultList = new ArrayList();
        Object previousCommit = null;

        for (int i = 0; i <= maxDepth; ++i) {
            RevCommit[] parents = ParentCommits.getParents((LogCommit) (previousCommit != null ? previousCommit : currentCommit));
            if (parents.length == 0) {
                return null;
            }

            LogCommit parent = (LogCommit) parents[0];
            previousCommit = parent;
            if (parent.getTree() == null) {
                walk.parseCommit(parent);
            }

            PathEntry parentEntry = findEntry(parent, entry.path);
            if (parentEntry == null) {
                parentEntry = new PathEntry(entry.path);
            }

            ChangeKind entryChange = diffEntry(new PathTreeCursor(entry, objectReader, currentCommit), new PathTreeCursor(parentEntry, objectReader, parent), 0);
            if (entryChange != ChangeKind.ADDITION) {
                resultList.add(new Pair2(parent, parentEntry));
                return resultList;
            }

            String[] renamedPath = findRenamedPath(entry.path, currentCommit, parent, renameDetector, renameBudget);
            if (renamedPath != null) {
                resultList.add(new Pair2(parent, new PathEntry(renamedPath)));
                return resultList;
            }

            resultList.add(new Pair2(parent, parentEntry));
        }

        return null;
    }

    @Nullable
    private static ChangeKind diffEntry(@NotNull PathTreeCursor left, @NotNull PathTreeCursor right, int position) {
        Assertions.check(position < left.levels.length && position < right.levels.length);

        try {
            ObjectId oldId = left.idAt(position);
            ObjectId newId = right.idAt(position);
            if (Objects.equals(oldId, newId) && Objects.equals(left.modeAt(position), right.modeAt(position))) {
                right.copyFrom(left, position);
                return null;
            }

            if (position != left.levels.length - 1 && position != right.levels.length - 1) {
                boolean aIsFolder = oldId != ObjectId.zeroId() && ((PathTreeCursor) Assertions.notNull(left)).modeAt(position) == FileMode.TREE;
                boolean bIsFolder = newId != ObjectId.zeroId() && ((PathTreeCursor) Assertions.notNull(right)).modeAt(position) == FileMode.TREE;
                return aIsFolder || bIsFolder ? diffEntry(left, right, position + 1) : null;
            }

            if (ObjectId.zeroId() == newId) {
                return ChangeKind.ADDITION;
            }

            if (ObjectId.zeroId() == oldId) {
                return ChangeKind.DELETION;
            }

            return ChangeKind.CHANGE;
        } catch (MissingObjectException e) {
            LOG.e(e.getMessage());
            return null;
        }
    }

    @Nullable
    private static String[] findRenamedPath(@NotNull String[] path, @NotNull LogCommit commit, @NotNull LogCommit parent, @Nullable RenameDetector2 renameDetector, @NotNull MutableInt renameBudget) {
        if (renameDetector == null) {
            return null;
        }

        renameBudget.increment();
        DetectedRename detectedRename = renameDetector.detect(parent.getTree(), commit.getTree(), joinPath(path));
        if (detectedRename == null) {
            return null;
        }

        RepoPath oldSrcPath = detectedRename.getSource();
        return oldSrcPath.getSegments().toArray(new String[0]);
    }

    @Nullable
    private static ChangeKind maxChange(@Nullable ChangeKind left, @Nullable ChangeKind right) {
        return changeRank(left) >= changeRank(right) ? left : right;
    }

    private static int changeRank(@Nullable ChangeKind change) {
        if (change == null) {
            return 0;
        } else {
            switch (change) {
                case CHANGE:
                    return 1;
                case ADDITION:
                    return 2;
                case DELETION:
                    return 3;
                default:
                    throw new ConsistencyException();
            }
        }
    }
}
