/*
 * Matches a blamed line to the lines it came from. createLinesMatch first asks findCreationMatch
 * for a link to an origin line in another path version. Failing that, extendBlock maps the line,
 * optionally grown to the surrounding run of lines with the same path, onto the range it replaced
 * in the previous version. For kept lines, the optional creation-origin walk then follows that
 * previous range through the versions given by getNext(true) as long as it stays intact.
 * createLinesMatch returns the matches, possibly null, with a flag that is false only while the
 * blame table is unfinished.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinesMatchFinder
{
    private static final Logger2 LOG = LogFactory.getLogger("deepgit.model.origin.inplace");

    /**
     * Finds the lines of the preceding version that correspond to the given line.
     *
     * @param expandBlocks extends the line to the whole block of lines with the same path
     * @return a null match with false while the node structure is not finished yet
     */
    @NotNull
    public static Pair2<OriginMatches, Boolean> createLinesMatch(@NotNull BlameLine currentLine, @NotNull BlameVersion currentFilePath, @NotNull final BlameTable rawPathToNodes, boolean expandBlocks, boolean optimizeCreationOrigins)
    {
        LOG.debug(()->"createLinesMatch for " + currentFilePath.getPath() + ":" + currentLine.getNodes().indexOf(currentLine));

        // The false flag is returned only here, while the table is unfinished; every other exit
        // reports true, even with a null match, so a caller can tell not yet from no match.
        if (!rawPathToNodes.isFinished()) {
            LOG.debug(()->"createLinesMatch: structureNotFinished");
            return new Pair2<>(null, false);
        }

        // The table's own version of the current file path supplies the indexes used below.
        final BlameVersion currentNodes = rawPathToNodes.getNodes(currentFilePath.getPath());

        final BlameVersion originRef = currentLine.getBlameOrigin();
        final CommitPath originatingCommitPath = originRef != null ? originRef.getPath() : null;

        // No blame origin, or an origin without a path, means there is nothing to match.
        if (originatingCommitPath == null) {
            LOG.debug(()->"createLinesMatch: originatingCommitPath == null");
            return new Pair2<>(null, true);
        }

        debugOutput(currentLine, currentNodes);

        // The current block is labelled with the blame origin's repo path and commit, not with
        // those of currentFilePath.
        final RepoPath currentRepoPath = originatingCommitPath.getRepoPath();
        final CommitId currentCommitId = originatingCommitPath.getCommitId();

        // A link to an origin line in a different path takes precedence; the previous-version
        // block is built only when findCreationMatch returns null.
        final Pair2<OriginMatches, Boolean> creationMatchTuple = findCreationMatch(currentFilePath, rawPathToNodes, expandBlocks, currentLine, currentNodes);
        if (creationMatchTuple != null) {
            LOG.debug(()->"createLinesMatch: creationMatchTuple=" + creationMatchTuple);

            return creationMatchTuple;
        }

        // A null extension covers binary content, a line missing from its version, or no
        // previous-version bracket; each gives a null match with the finished flag.
        final LineExtension ext = extendBlock(currentLine, currentNodes, expandBlocks);
        if (ext == null) {
            LOG.debug(()->"createLinesMatch: ext == null");
            return new Pair2<>(null, true);
        }

        final BlameVersion previousNodes = ext.previousNodes;

        final boolean removed = currentLine.isRemoved();
        final OriginRange currentBlock = new OriginRange(currentRepoPath, currentCommitId, ext.currentStart, ext.currentEnd, ext.currentLine);

        final CommitId previousCommitId = previousNodes.getPath().getCommitId();
        final RepoPath previousRepoPath = previousNodes.getPath().getRepoPath();
        final OriginRange previousRemovedBlock;
        // A removed line must sit at a single previous index, so start, end and line are equal;
        // the removed block then ends one before it starts, for example 5 to 4, a range with no
        // lines.
        if (removed) {
            Assertions.check(ext.previousStart == ext.previousEnd && ext.previousStart == ext.previousLine);
            previousRemovedBlock = new OriginRange(previousRepoPath, previousCommitId, ext.previousStart, ext.previousEnd - 1, ext.previousLine);
        } else {
            previousRemovedBlock = new OriginRange(previousRepoPath, previousCommitId, ext.previousStart, ext.previousEnd, ext.previousLine);
        }

        // With the optimization on, the previous block is traced to the furthest version from
        // getNext(true) in which all of its lines still appear as one unbroken run. That location
        // becomes the originating block, and the immediate previous block is passed as the removed
        // block.
        if (!removed && optimizeCreationOrigins) {
            // Inclusive size: a block from 10 to 12 has three lines.
            final int previousSize = ext.previousEnd - ext.previousStart + 1;
            final BlameLine previousNode = previousNodes.get(ext.previousStart);

            LOG.debug(()->"createLinesMatch: optimization (previousSize=" + previousSize + ", previousNode=" + previousNode + ")");

            int previousOriginatingStart = ext.previousStart;
            int previousLine = ext.previousLine;
            CommitPath previousOriginatingCommitPath = new CommitPath(previousCommitId, previousRepoPath);

            BlameVersion previousNodes2 = previousNodes.getNext(true);
            while (previousNodes2 != null) {
                final int startIndex2 = previousNodes2.indexOf(previousNode);
                // Stop when the block's first line is absent from the next version or the block
                // would run past its end, for example start 8 with size 3 in a version of 10
                // lines.
                if (startIndex2 == -1 || startIndex2 + previousSize > previousNodes2.size()) {
                    LOG.debug(()->"createLinesMatch: optimization beginning reached");

                    break;
                }

                boolean allPreviousNodesContained = true;
                // Lines are compared by identity, not content, so only the very same line objects
                // in the same order count as an intact block.
                for (int i = 0; i < previousSize; i++) {
                    if (previousNodes2.get(startIndex2 + i) != previousNodes.get(ext.previousStart + i)) {
                        allPreviousNodesContained = false;
                        break;
                    }
                }

                if (!allPreviousNodesContained) {
                    LOG.debug(()->"createLinesMatch: !allPreviousNodesContained");
                    break;
                }

                previousOriginatingStart = startIndex2;
                previousLine = startIndex2 + (ext.previousLine - ext.previousStart);
                previousOriginatingCommitPath = previousNodes2.getPath();

                LOG.debug(()->"createLinesMatch: optimization step");

                previousNodes2 = previousNodes2.getNext(true);
            }

            final CommitPath previousCommitPath = previousOriginatingCommitPath;
            final OriginRange previousOriginatingBlock = new OriginRange(previousCommitPath.getRepoPath(), previousCommitPath.getCommitId(), previousOriginatingStart, previousOriginatingStart + previousSize - 1, previousLine);

            LOG.debug(()->"createLinesMatch: previousOriginatingBlock=" + previousOriginatingBlock);

            return new Pair2<>(OriginMatches.create(currentBlock, previousOriginatingBlock, previousRemovedBlock, false), true);
        } else {
            final Pair2<OriginMatches, Boolean> tuple = new Pair2<>(OriginMatches.create(currentBlock, previousRemovedBlock, null, removed), true);
            LOG.debug(()->"createLinesMatch: removed=" + removed + ", optimizeCreationOrigins=" + optimizeCreationOrigins + ", tupe=" + tuple);

            return tuple;
        }
    }

    /**
     * Links the line to its origin node when that node lives in a different path version. Returns
     * null whenever no such link can be made: binary content on either side, a line not found in
     * its own version, a missing origin node, or an origin in the same path. Without expand both
     * ranges are the single line; with expand each grows to its run of same-path lines.
     */
    @Nullable
    private static Pair2<OriginMatches, Boolean> findCreationMatch(@NotNull final BlameVersion currentFilePath, @NotNull final BlameTable rawPathToNodes, final boolean expand, final BlameLine currentLine, final BlameVersion currentNodes)
    {
        if (currentNodes.isBinary())
            return null;

        final int currentLineIndex = currentNodes.indexOf(currentLine);
        if (currentLineIndex < 0)
            return null;

        final BlameLine originLine = currentLine.getOriginNode();
        if (originLine == null)
            return null;

        final CommitPath preOriginPath = Assertions.notNull(originLine.getOrigin()).getPath();
        final CommitPath currentPath = currentFilePath.getPath();

        if (preOriginPath.equals(currentPath))
            return null;

        final BlameVersion originNodes = rawPathToNodes.getNodes(preOriginPath);
        if (originNodes.isBinary())
            return null;

        final int originLineIndex = originNodes.indexOf(originLine);
        // An origin node is expected to be present in its own version's lines.
        Assertions.check(originLineIndex >= 0);
        final RepoPath originRepoPath = preOriginPath.getRepoPath();
        final CommitId originCommitId = preOriginPath.getCommitId();

        if (!expand) {
            return new Pair2<>(OriginMatches.create(new OriginRange(currentPath.getRepoPath(), currentPath.getCommitId(), currentLineIndex, currentLineIndex, currentLineIndex), new OriginRange(originRepoPath, originCommitId, originLineIndex, originLineIndex, originLineIndex)), true);
        }

        // Bounds come from each side's own version, so the two ranges may differ in length.
        final Pair2<Integer, Integer> currentBounds = findCreationRange(currentLine, currentNodes);
        final Pair2<Integer, Integer> originBounds = findCreationRange(originLine, originNodes);

        return new Pair2<>(OriginMatches.create(new OriginRange(currentPath.getRepoPath(), currentPath.getCommitId(), currentBounds.first(), currentBounds.second(), currentLineIndex), new OriginRange(originRepoPath, originCommitId, originBounds.first(), originBounds.second(), originLineIndex)), true);
    }

    /**
     * Widens the line to the run of neighbours whose path equals its own and returns it as an
     * inclusive index pair; with paths A, B, B, B, C and the line at index 2, the result is 1 to
     * 3.
     */
    @NotNull
    private static Pair2<Integer, Integer> findCreationRange(BlameLine currentLine, BlameVersion currentNodes)
    {
        final int currentLineIndex = currentNodes.indexOf(currentLine);
        Assertions.check(currentLineIndex >= 0);
        final CommitPath path = Assertions.notNull(currentLine.getPath());

        int currentStartIndex = currentLineIndex;
        while (currentStartIndex > 0 && Objects.equals(path, currentNodes.get(currentStartIndex -1).getPath())) {
            currentStartIndex--;
        }

        int currentEndIndex = currentLineIndex;
        while (currentEndIndex < currentNodes.size() - 1 && Objects.equals(path, currentNodes.get(currentEndIndex + 1).getPath())) {
            currentEndIndex++;
        }

        return new Pair2<>(currentStartIndex, currentEndIndex);
    }

    /**
     * Maps the line to the range of previous-version lines between its previous and next nodes.
     * With expand, same-path neighbours are added on each side as long as their previous node is
     * found in that previous version, and min and max widen the previous range to cover them. The
     * line index in the previous range starts at its first index and skips blank lines. Returns
     * null for binary content, a line not in its version, or a missing bracket or previous
     * version.
     */
    @Nullable
    private static LineExtension extendBlock(BlameLine currentLine, BlameVersion currentNodes, boolean expand)
    {
        LOG.debug(()->"extend (extendsLineToBlock=" + expand + ")");

        if (currentNodes.isBinary()) {
            LOG.debug(()->"extend: binary");

            return null;
        }

        int currentLineIndex = currentNodes.indexOf(currentLine);
        if (currentLineIndex < 0) {
            LOG.debug(()->"extend: currentLineIndex < 0");

            return null;
        }

        final BlameLine previousStartNode = currentLine.getPrevious();
        final BlameLine previousEndNode = currentLine.getNext();
        final BlameVersion previousNodes = currentLine.getPreviousNodes();

        if (previousStartNode == null || previousEndNode == null || previousNodes == null || previousNodes.isBinary()) {
            LOG.debug(()->"extend: no nodes");

            return null;
        }

        final CommitPath path = Assertions.notNull(currentLine.getPath());

        final int previousFromLineIndex = previousNodes.indexOf(previousStartNode);
        final int previousToLineIndex = previousNodes.indexOf(previousEndNode);
        Assertions.check(previousFromLineIndex >= 0);
        Assertions.check(previousToLineIndex >= 0);
        // The bracket must run forward: the next node cannot come before the previous node.
        Assertions.check(previousToLineIndex >= previousFromLineIndex);

        LOG.debug(()->"extend: previousFromLineIndex=" + previousFromLineIndex);
        LOG.debug(()->"extend: previousToLineIndex=" + previousToLineIndex);

        int currentStartIndex = currentLineIndex;
        int previousStartIndex = previousFromLineIndex;
        if (expand) {
            LOG.debug(()->"extend: start");

            // Backward growth stops at the first neighbour with a different path.
            while (currentStartIndex > 0) {
                final BlameLine current2 = currentNodes.get(currentStartIndex -1);
                if (Objects.equals(path, current2.getPath())) {
                    final BlameLine previous2 = current2.getPrevious();
                    if (previous2 == null) {
                        LOG.debug(()->"extend: previousNode == null");

                        break;
                    }

                    final int previousStartIndex2 = previousNodes.indexOf(previous2);
                    // A neighbour whose previous node is missing from this previous version stops
                    // the growth and logs a warning.
                    if (previousStartIndex2 != -1) {
                        currentStartIndex--;
                        previousStartIndex = Math.min(previousStartIndex, previousStartIndex2);

                        LOG.debug(()->"extend: start decreased");
                    } else {
                        LOG.warn("Invalid start index");

                        break;
                    }
                } else {
                    LOG.debug(()->"extend: !equals");

                    break;
                }
            }

            final int finalCurrentStartIndex = currentStartIndex;
            final int finalPreviousStartIndex = previousStartIndex;
            LOG.debug(()->"extend: final currentStartIndex=" + finalCurrentStartIndex+ ",previousStartIndex=" + finalPreviousStartIndex);
        }

        int currentEndIndex = currentLineIndex;
        int previousEndIndex = previousToLineIndex;
        if (expand) {
            LOG.debug(()->"extend: end");

            while (currentEndIndex < currentNodes.size() - 1) {
                final BlameLine current2 = currentNodes.get(currentEndIndex + 1);

                if (Objects.equals(path, current2.getPath())) {
                    final BlameLine previous2 = current2.getPrevious();
                    if (previous2 == null) {
                        LOG.debug(()->"extend: previousNode == null");

                        break;
                    }

                    // The following line's previous node, not its next node, sets how far the
                    // previous range reaches; max keeps the range from shrinking.
                    final int previousStartIndex2 = previousNodes.indexOf(previous2);
                    if (previousStartIndex2 != -1) {
                        currentEndIndex++;
                        previousEndIndex = Math.max(previousEndIndex, previousStartIndex2);

                        LOG.debug(()->"extend: end increased");
                    } else {
                        LOG.warn("Invalid start index");

                        break;
                    }
                } else {
                    LOG.debug(()->"extend: !equals");

                    break;
                }
            }

            final int finalCurrentEndIndex = currentEndIndex;
            final int finalPreviousEndIndex = previousEndIndex;
            LOG.debug(()->"extend: final currentEndIndex=" + finalCurrentEndIndex+ ", previousEndIndex=" + finalPreviousEndIndex);
        }

        int previousLineIndex = previousFromLineIndex;
        LOG.debug(()->"extend: previousLineIndex=" + previousFromLineIndex);

        //skip empty lines in previous
        if (previousLineIndex < previousToLineIndex) {
            while (isEmptyLine(previousNodes.get(previousLineIndex))) {
                final int previousLineIndex2 = previousLineIndex + 1;
                previousLineIndex=previousLineIndex2;
                LOG.debug(() -> "extend: empty line");
                if (previousLineIndex2 >= previousToLineIndex)
                    break;
            }
        }

        final LineExtension result = new LineExtension(currentStartIndex, currentEndIndex, currentLineIndex, previousStartIndex, previousEndIndex, previousLineIndex, previousNodes);
        LOG.debug(() -> "extend: result=" + result);

        return result;
    }

    /**
     * Decodes the line as UTF-8 and tests it with PathUtils.isBlank.
     */
    private static boolean isEmptyLine(BlameLine previousNode1)
    {
        return PathUtils.isBlank(previousNode1.getContent(StandardCharsets.UTF_8));
    }

    /**
     * Logs, at debug level only, each line of the same-path run around the current line with its
     * index, its origin's commit, shortened content and origin index (-1 when unknown). Each is
     * followed by the previous-version lines between its own previous and next nodes. It repeats
     * the guards of extendBlock and returns quietly where that method would return null.
     */
    private static void debugOutput(BlameLine currentLine, BlameVersion currentNodes)
    {
        if (!LOG.isDebugEnabled())
            return;

        if (currentNodes.isBinary()) {
            LOG.debug("debugOutput: nodes are binary");

            return;
        }

        int currentLineIndex = currentNodes.indexOf(currentLine);
        if (currentLineIndex < 0) {
            LOG.debug("debugOutput: currentLineIndex < 0");

            return;
        }

        final BlameLine previousStartNode = currentLine.getPrevious();
        final BlameLine previousEndNode = currentLine.getNext();
        final BlameVersion previousNodes = currentLine.getPreviousNodes();

        if (previousStartNode == null || previousEndNode == null || previousNodes == null || previousNodes.isBinary()) {
            LOG.debug("debugOutput: no nodes");

            return;
        }

        final CommitPath path = Assertions.notNull(currentLine.getPath());

        int currentStartIndex = currentLineIndex;
        while (currentStartIndex > 0 && Objects.equals(path, currentNodes.get(currentStartIndex -1).getPath())) {
            currentStartIndex--;
        }

        int currentEndIndex = currentLineIndex;

        while (currentEndIndex < currentNodes.size() - 1 && Objects.equals(path, currentNodes.get(currentEndIndex + 1).getPath())) {
            currentEndIndex++;
        }

        for (int i = currentStartIndex; i <= currentEndIndex; i++) {
            final BlameLine current2 = currentNodes.get(i);

            final StringBuilder buf1 = new StringBuilder();
            buf1.append(PathUtils.pad(String.valueOf(i), 6, 0, ' '));
            buf1.append(" ");
            buf1.append(CommitNames.format(Assertions.notNull(current2.getOrigin()).getPath().getCommitId()));

            buf1.append(" ");
            buf1.append(PathUtils.truncate(current2.getContent(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));

            final BlameLine origin = current2.getOriginNode();
            final BlameVersion originNodes = current2.getOriginNodes();
            final int originLineIndex = origin != null && originNodes != null ? originNodes.indexOf(origin) : -1;
            buf1.append(" ");
            buf1.append(PathUtils.pad(String.valueOf(originLineIndex), 6, 0, ' '));

            final String origin1 = buf1.toString();

            final BlameLine previousStartNode2 = current2.getPrevious();
            final BlameLine previousEndNode2 = current2.getNext();
            final BlameVersion previousNodes2 = current2.getPreviousNodes();

            if (previousStartNode2 != null && previousEndNode2 != null && previousNodes2 != null) {
                final int previousStartIndex2 = previousNodes2.indexOf(previousStartNode2);
                final int previousEndIndex2 = previousNodes2.indexOf(previousEndNode2);

                boolean first = true;
                for (int j = previousStartIndex2; j <= previousEndIndex2; j++) {
                    final BlameLine previous2 = previousNodes2.get(j);

                    final StringBuilder buf = new StringBuilder();
                    // Only the first previous line carries the current-line prefix; later ones get
                    // spaces of the same width so the columns line up.
                    buf.append(first ? origin1 : PathUtils.pad("", origin1.length(), ' '));
                    first = false;
                    buf.append(" ");

                    buf.append(CommitNames.format(Assertions.notNull(previousNodes2.getOrigin()).getPath().getCommitId()));

                    buf.append(" ");
                    buf.append(PathUtils.pad(String.valueOf(j), 6, 0, ' '));
                    buf.append(" ");
                    buf.append(CommitNames.format(Assertions.notNull(previous2.getOrigin()).getPath().getCommitId()));

                    buf.append(" ");
                    buf.append(PathUtils.truncate(previous2.getContent(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
                    final String origin2 = buf.toString();

                    LOG.debug(origin2);
                }
            } else {
                // Lines with no previous bracket are logged alone.
                LOG.debug(origin1);
            }
        }
    }
}
