/*
 * Finds where a current line came from in older text. calculateMatches turns a window of current
 * lines and the whole old text into token arrays, runs four diff searches over context ranges on a
 * forward engine and one built on reversed arrays, and keeps alignments whose similarity on both
 * sides reaches the threshold. Survivors become Match ranges, optionally narrowed line by line,
 * and a new match displaces listed ones it precedes. collectAlignments and extendAlignment share
 * both engines and a one-element holder for the old anchor line, so pass order matters. Settings
 * read at class load cap window and work size and choose traced lines.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class SimilarityMatcher
    implements MatchStrategy
{

    private static final Logger2 LOG = LogFactory.getLogger("deepgit.core.origins.calculation.block");
    /**
     * When on, the context window is capped by the old text's line count, so a two-line old text
     * gets at most two context lines per side instead of three.
     */
    private static final boolean applyVicinityOptimization = Defaults.getBoolean("origins.applyVicinityOptimization",true);
    /**
     * Lines of current text considered around the target line: (size - 1) / 2 on each side, so the
     * default 50 gives 24 before and 24 after.
     */
    private static final int maximumSimilarityBlockSize =
        Defaults.getInt("origins.maximumSimilarityBlockSize", 1, Integer.MAX_VALUE, 50);
    /**
     * Cap on DiffEngine.distance of the two token arrays; with a block size of 50 the default is
     * 50*100*50*100 = 25,000,000.
     */
    private static final int maximumComputationSize =
        Defaults.getInt("origins.maximumComputationSize", 1, Integer.MAX_VALUE, maximumSimilarityBlockSize*100*maximumSimilarityBlockSize*100);
    private final Differ matcher;
    private final double similarityThreshold;
    private final boolean extendAlignments;
    /**
     * Filled once by the static block and only read afterwards by isTraced.
     */
    private static final List traceRanges = new ArrayList();

    static {
        Iterator ii = PathUtils.split(Defaults.getString("origins.traceFiles", ""), ";").iterator();
        do {
            if (!ii.hasNext())
                break;
            String text = (String)ii.next();
            int from = 0;
            int to = 1000000;
            int i = text.indexOf(":");
            // With ':' but no '-' after it the default range is kept and the text is still cut at
            // ':'; bounds that are not numbers fall back to the defaults through parseIntOr.
            if (i >= 0)
            {
                int k = text.indexOf("-", i);
                if (k >= 0)
                {
                    from = parseIntOr(text.substring(i + 1, k), from);
                    to = parseIntOr(text.substring(k + 1), to);
                }
                text = text.substring(0, i);
            }
            int j = text.indexOf("@");
            CommitId cid = null;
            if (j >= 0)
            {
                String commitId = text.substring(j + 1);
                // The commit part is taken without its leading '@'. When isCommitId rejects it, cid
                // stays null and the range applies to every commit.
                cid = CommitIdConverter.isCommitId(commitId) ? CommitIdConverter.parseCommitId(commitId) : null;
                text = text.substring(0, j);
            }
            LOG.info("Tracing " + text + (cid != null ? "@" + cid.getShortName() : "") + " between " + from + "-" + to);
            // Entries written with the platform separator, such as backslashes on Windows, are
            // stored with '/' instead.
            text = text.replace(File.separatorChar, '/');
            traceRanges.add(new TraceRange(text, cid, from, to));
        } while (true);
    }

    public SimilarityMatcher(double threshold, DifferOptions options, boolean extendAlignments)
    {
        this.similarityThreshold = threshold;
        this.extendAlignments = extendAlignments;
        this.matcher = new Differ(options);
    }

    /**
     * Returns an empty list when the token arrays are too far apart or no alignment overlaps the
     * current line; the debug arguments only steer trace logging.
     */
    @Override
    public List calculateMatches(List curLines, int curLineIndex, List oldLines,
            @Nullable CommitPath debugOldPathId, int debugLineNumber, int debugBlockStartLine)
    {
        LOG.debug( () ->
                        "Calculating matches for "
                            + curLines.size() + " current lines and "
                            + oldLines.size() + " old lines; curLineIndex="
                            + curLineIndex + "; debugOldPathId=" + debugOldPathId);
        final long minPerformance = System.currentTimeMillis();
        try {
            int oldLineIndex;
            int toIndex;
            // create line keys
            LineIndex curIndex;
            LineIndex oldIndex;
            int fromIndex;
            LineKeys lineKeys = new LineKeys(new CachingLineKeys(new BasicLineKeys()));
            // With the default 50 and curLineIndex 5, lineFrom is 0 and lineTo is min(size, 29).
            int lowerSize = (maximumSimilarityBlockSize - 1) / 2;
            int upperSize = (maximumSimilarityBlockSize - 1) / 2;
            int lineFrom = Math.max(0, curLineIndex - lowerSize);
            int lineTo = Math.min(curLines.size(), curLineIndex + upperSize);
            curIndex = LineIndex.of(curLines, lineKeys, lineFrom, lineTo);
            oldIndex = LineIndex.of(oldLines, lineKeys, 0, oldLines.size());
            String[] curText = curIndex.getLines();
            String[] oldText = oldIndex.getLines();
            // The distance check runs before any search, so oversized inputs cost no alignment
            // work and yield no matches.
            if (DiffEngine.distance(curText, oldText) > maximumComputationSize) {
                LOG.warn("Maximum computation size exceeded.");
                List list = Collections.emptyList();
                return list;
            }
            int windowSize = applyVicinityOptimization ? Math.min(oldLines.size(), 3) : 3;
            fromIndex = curLineIndex;
            int lowerBound = lineFrom;  // previous nonempty lines
            for (int lower = curLineIndex - 1, jj = 0; lower >= lowerBound && jj < windowSize; lower--) {
                if (PathUtils.isBlank((String)curLines.get(lower)))
                    continue;
                fromIndex = lower;
                ++jj;
            }
            toIndex = curLineIndex;
            int upperBound = lineTo;  // next nonempty lines
            for (int upper = curLineIndex + 1, jj = 0; upper < upperBound && jj < windowSize; upper++) {
                if (PathUtils.isBlank((String)curLines.get(upper)))
                    continue;
                toIndex = upper;
                ++jj;
            }
            final int fromLineIndex = fromIndex;
            final int toLineIndex = toIndex;
            LOG.debug( () ->
                    "  fromLineIndex=" + fromLineIndex + ";toLineIndex=" + toLineIndex);
            // search backward and forward
            DiffEngine diffEngineCurForward = DiffEngine.create(curText, oldText, matcher);
            // Reversing both token arrays gives a second engine in which positions count from the
            // end; collectAlignments and extendAlignment use one engine to find alignments and the
            // other to grow them past their end.
            DiffEngine diffEngineCurBackward = DiffEngine.create(reverseLines(curText), reverseLines(oldText), matcher);
            // Token offsets: marginFrom is the first token of the first context line, marginTo1
            // the last token of the current line and marginTo2 the last token of the last context
            // line.
            final int marginFrom = curIndex.lineStart(fromLineIndex);
            final int curLineStart = curIndex.lineStart(curLineIndex);
            final int marginTo1 = curIndex.lineStart(curLineIndex + 1) - 1;
            final int marginTo2 = curIndex.lineStart(toLineIndex + 1) - 1;
            List alignments = new ArrayList();
            List alignments2 = new ArrayList();
            // One-element holder so collectAlignments can record the old line matched to the
            // current line; it is set only while null, so the first qualifying alignment of the
            // earliest pass decides it.
            Integer[] oldLineIndex1 = { null };
            // Four passes from widest to narrowest: context on both sides, preceding context
            // through the current line, the current line alone, then the current line through
            // following context on the reversed engine; reordering them can change the recorded
            // old line.
            collectAlignments(
                diffEngineCurForward, diffEngineCurBackward, false, curLineIndex, curIndex, oldIndex,
                alignments, alignments2,
                oldLineIndex1, marginFrom, marginTo2);
            collectAlignments(
                diffEngineCurForward, diffEngineCurBackward, false, curLineIndex, curIndex, oldIndex,
                alignments, alignments2,
                oldLineIndex1, marginFrom, marginTo1);
            collectAlignments(
                diffEngineCurForward, diffEngineCurBackward, false, curLineIndex, curIndex, oldIndex,
                alignments, alignments2,
                oldLineIndex1, curLineStart, marginTo1);
            collectAlignments(
                diffEngineCurForward, diffEngineCurBackward, true, curLineIndex, curIndex, oldIndex,
                alignments, alignments2,
                oldLineIndex1, curLineStart, marginTo2);
            // Trace output uses alignments2, which holds every alignment found, including those
            // later rejected.
            if (debugOldPathId != null && isTraced(debugLineNumber, debugOldPathId))
                logMatchings(lineFrom,
                    lineTo,
                    curIndex,
                    oldLines,
                    oldIndex,
                    alignments2,
                    debugOldPathId,
                    debugBlockStartLine + curLineIndex,
                    debugBlockStartLine);
            List list = new ArrayList();
            // No alignment overlapped the current line at or above the threshold, so there is
            // nothing to anchor matches to.
            if (oldLineIndex1[0] == null) {
                return list;
            } else {
                oldLineIndex = oldLineIndex1[0];
            }
            final int oldLineIndex2 = oldLineIndex;
            LOG.debug( () ->
                    "  oldLineIndex=" + oldLineIndex2);
            // Sorted by current token span, shortest first, so longer alignments are offered later
            // and can displace matches they precede.
            alignments.sort(Comparator.comparingInt( (Alignment a) -> a.getCurEnd() - a.getCurStart()));
            for (Iterator iterator = alignments.iterator(); iterator.hasNext();)
            {
                Alignment alignment = (Alignment)iterator.next();
                int curStart = alignment.getCurStart();
                int curEnd = alignment.getCurEnd();
                int oldStart = alignment.getOldStart();
                int oldEnd = alignment.getOldEnd();
                LinePosition curPositionStart = curIndex.position(curStart);
                LinePosition curPositionEnd = curIndex.position(curEnd);
                LinePosition oldPositionStart = oldIndex.position(oldStart);
                LinePosition oldPositionEnd = oldIndex.position(oldEnd);
                // Both sides must reach the threshold because the lower of the two scores is used;
                // a score equal to the threshold is kept.
                double curScore = SimilarityScore.score(curStart, curEnd, alignment, curIndex);
                double oldScore = SimilarityScore.score(oldStart, oldEnd, alignment, oldIndex);
                final double alignmentScore = Math.min(curScore, oldScore);
                LOG.debug( () ->
                            "  result: (" + curStart + "," + curEnd + ") - (" + oldStart + "," + oldEnd + ") - similarity=" + alignmentScore);
                if (!(alignmentScore < similarityThreshold))
                {
                    Match match = new Match(
                        curPositionStart.start, curPositionStart.end,
                        curPositionEnd.start, curPositionEnd.end,
                        Math.max(curPositionStart.start, Math.min(curPositionEnd.start, curLineIndex)),
                        oldPositionStart.start, oldPositionStart.end,
                        oldPositionEnd.start, oldPositionEnd.end,
                        Math.max(oldPositionStart.start, Math.min(oldPositionEnd.start, oldLineIndex)),
                        alignmentScore);
                    // Backward narrowing runs first and its result feeds the forward narrowing.
                    if (extendAlignments)
                        match = extendForward(extendBackward(match, curIndex, oldIndex, alignment), curIndex, oldIndex, alignment);
                    LOG.debug( () ->
                        "  ... best match");
                    // Entries the new match precedes are removed first; the new match is then
                    // added only when no remaining entry precedes it.
                    list.removeAll(selectDominated(match, list, true));
                    if (selectDominated(match, list, false).isEmpty())
                        list.add(match);
                }
            }

            return list;
        }
        finally {
            // Runs on every exit, including the early returns.
            LOG.debug("  done in " + (System.currentTimeMillis() - minPerformance) + "ms.");
        }
    }

    /**
     * Runs one search over the token range from..to, records each alignment for tracing, and for
     * those overlapping the current line with enough similarity sets the old anchor line once and
     * adds their extensions, deduplicated, to forwardAlignments.
     */
    private void collectAlignments(
        DiffEngine diffEngineCurForward, DiffEngine diffEngineCurBackward, boolean reverseOldContext, int curLineIndex1,
        LineIndex curIndex, LineIndex oldIndex, List forwardAlignments,
        List list2, Integer[] oldLineIndex1, int from, int to)
    {
        // On the reversed engine the range is mirrored as lineCount() - 1 - i with its ends
        // swapped; with a count of 100, from 10 and to 30 become 69 and 89.
        final int curEndDiff = reverseOldContext ? curIndex.lineCount() - to - 1 : from;
        final int curStartDiff = reverseOldContext ? curIndex.lineCount() - from - 1 : to;
        SearchBounds searchBounds = new SearchBounds(curEndDiff, curStartDiff, null, null, true);
        SearchBounds extendBounds = new SearchBounds(curEndDiff, curStartDiff, null, null, false);
        final DiffEngine diffEngine = !reverseOldContext ? diffEngineCurForward : diffEngineCurBackward;
        // The engine not used for the search serves to extend found alignments past their end.
        final DiffEngine secondEngine = reverseOldContext ? diffEngineCurForward : diffEngineCurBackward;
        SearchResult result = diffEngine.search(false, searchBounds, 10);
        // A null search result drops this pass entirely; earlier passes keep what they added.
        if (result == null)
        {
            LOG.warn("Too many starts.");
            return;
        }
        final List aligns = result.getAlignments();
        LOG.debug( () -> "  alignments=" + aligns.size());
        Iterator iterator = aligns.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Alignment originalAlignment = (Alignment)iterator.next();
            // Reversed-engine alignments are mapped back to forward positions before any check or
            // storage.
            Alignment alignment = !reverseOldContext ? originalAlignment : reverseAlignment(originalAlignment, curIndex.lineCount(), oldIndex.lineCount());
            list2.add(alignment);
            // Skips alignments starting after the current line's last token, ending before its
            // first token, starting at or past oldIndex.lineCount(), or scoring below the
            // threshold on either side.
            if (alignment.getCurStart() > curIndex.lineStart(curLineIndex1 + 1) - 1 ||
                curIndex.lineStart(curLineIndex1) > alignment.getCurEnd() ||
                alignment.getOldStart() >= oldIndex.lineCount() ||
                Math.min(SimilarityScore.score(alignment.getCurStart(), alignment.getCurEnd(), alignment, curIndex),
                    SimilarityScore.score(alignment.getOldStart(), alignment.getOldEnd(), alignment, oldIndex)) < similarityThreshold)
                continue;
            int curLineIndex2 = curIndex.position(alignment.getCurStart()).start;
            int oldLineIndex2 = oldIndex.position(alignment.getOldStart()).start;
            // The anchor is the alignment's old start line shifted by the current line's distance
            // from its current start line: current start 8, old start 20 and curLineIndex1 10 give
            // 22.
            if (oldLineIndex1[0] == null)
                oldLineIndex1[0] = oldLineIndex2 + (curLineIndex1 - curLineIndex2);
            // Extension works in the searching engine's own coordinates, so the unmapped alignment
            // is passed and each result is mapped back afterwards.
            List extendAlignments = extendAlignment(originalAlignment, diffEngine, secondEngine, curIndex.lineCount(), oldIndex.lineCount(), extendBounds);
            Iterator iterator1 = extendAlignments.iterator();
            do
            {
                if (!iterator1.hasNext())
                    break;
                Alignment forwardAlignment = (Alignment)iterator1.next();
                Alignment extendBackwardAlignment = !reverseOldContext ? forwardAlignment : reverseAlignment(forwardAlignment, curIndex.lineCount(), oldIndex.lineCount());
                addUniqueAlignment(forwardAlignments, extendBackwardAlignment);
            } while (true);
        } while (true);
    }

    private boolean isTraced(int lineNumber, CommitPath oldPathId)
    {
        for(final Iterator iterator = traceRanges.iterator(); iterator.hasNext(); ) {
            TraceRange traceRange = (TraceRange)iterator.next();
            // An entry whose path starts with '/' must equal the old path exactly; any other entry
            // matches as a suffix.
            boolean hasMatchingPath = traceRange.path.startsWith("/")
                ? traceRange.path.equals(oldPathId.getPath().getPath())
                : oldPathId.getPath().getPath().endsWith(traceRange.path);

            if (!hasMatchingPath)
                continue;
            if (traceRange.commitId != null && !traceRange.commitId.equals(oldPathId.getCommitId()))
                continue;
            // The first entry matching path and commit decides; a line outside its range returns
            // false without checking later entries.
            return traceRange.startLine <= lineNumber && lineNumber <= traceRange.endLine;
        }

        return false;
    }

    /**
     * Searches again with the extension bounds, keeps results that contain the given alignment on
     * both sides, and lengthens each past its end using the other engine; any failed search
     * returns an empty list, dropping results gathered so far.
     */
    private static List extendAlignment(
        Alignment alignment, DiffEngine diffEngineCur, DiffEngine diffEngineOld,
        int curLineCount, int oldLineCount, SearchBounds searchBounds)
    {
        SearchResult result = diffEngineCur.search(false, searchBounds, 10);
        if (result == null)
        {
            LOG.warn("Too many starts.");
            return Collections.emptyList();
        }
        List extendedResults = result.getAlignments();
        LOG.debug( () -> "  extendedResults=" + extendedResults.size());
        ArrayList list = new ArrayList();
        for (Iterator iterator = extendedResults.iterator(); iterator.hasNext();)
        {
            Alignment alignment2 = (Alignment)iterator.next();
            int curStart = alignment2.getCurStart();
            int curEnd = alignment2.getCurEnd();
            int oldStart = alignment2.getOldStart();
            int oldEnd = alignment2.getOldEnd();
            if (curStart <= alignment.getCurStart() &&
                curEnd >= alignment.getCurEnd() &&
                oldStart <= alignment.getOldStart() &&
                oldEnd >= alignment.getOldEnd() &&
                curStart <= curEnd &&
                oldStart <= oldEnd)
            {
                String curLines[] = alignment2.getCurLines();
                String oldLines[] = alignment2.getOldLines();
                // Mirrored position of the result's end in the other engine: a count of 100 and
                // curEnd 40 give 59.
                int curOffset = curLineCount - curEnd - 1;
                int oldOffset = oldLineCount - oldEnd - 1;
                SearchBounds offsetBounds = new SearchBounds(
                        Integer.valueOf(curOffset), Integer.valueOf(curOffset),
                    Integer.valueOf(oldOffset), Integer.valueOf(oldOffset), false);
                SearchResult result2 = diffEngineOld.search(false, offsetBounds, 10);
                if (result2 == null)
                {
                    LOG.warn("Too many starts.");
                    return Collections.emptyList();
                }
                List alignments = result2.getAlignments();
                // Only the first extension is used; its start is mirrored back to give the new
                // ends, and reverseRange of its lines from index 1 is appended to the result's
                // lines.
                if (alignments.size() > 0)
                {
                    Alignment extendAlignment = (Alignment)alignments.get(0);
                    curEnd = curLineCount - extendAlignment.getCurStart() - 1;
                    oldEnd = oldLineCount - extendAlignment.getOldStart() - 1;
                    curLines = concatLines(new String[][] {
                        curLines, reverseRange(extendAlignment.getCurLines(), 1, extendAlignment.getCurLines().length)
                    });
                    oldLines = concatLines(new String[][] {
                        oldLines, reverseRange(extendAlignment.getOldLines(), 1, extendAlignment.getOldLines().length)
                    });
                }
                // Depth is reset to 0 and identical results are kept once.
                addUniqueAlignment(list, new Alignment(curLines, oldLines, curStart, curEnd, oldStart, oldEnd, 0));
            }
        }

        return list;
    }

    /**
     * Skips the alignment when one with the same four bounds and element-wise equal line arrays is
     * already listed; the scan is linear in the list length.
     */
    private static void addUniqueAlignment(List list, Alignment alignment)
    {
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            Alignment alignment2 = (Alignment)iterator.next();
            if (alignment2.getCurStart() == alignment.getCurStart() &&
                alignment2.getCurEnd() == alignment.getCurEnd() &&
                alignment2.getOldStart() == alignment.getOldStart() &&
                alignment2.getOldEnd() == alignment.getOldEnd() &&
                Arrays.equals(alignment2.getCurLines(), alignment.getCurLines()) &&
                Arrays.equals(alignment2.getOldLines(), alignment.getOldLines()))
                return;
        }

        list.add(alignment);
    }

    /**
     * Logs, for each alignment, its current-side score and both token windows, with marks under
     * tokens the two sides share.
     */
    private static void logMatchings(
        int lineFrom1, int lineTo, LineIndex curIndex, List oldLines, LineIndex oldIndex,
        List alignments, CommitPath debugOldPathId, int curBlockStartLine, int blockStartLine)
    {
        LOG.info("Matchings for " + debugOldPathId + ", current line " + blockStartLine + ", old block start " + curBlockStartLine);
        for (Iterator iterator = alignments.iterator(); iterator.hasNext();)
        {
            Alignment alignment = (Alignment)iterator.next();
            double score = SimilarityScore.score(alignment.getCurStart(), alignment.getCurEnd(), alignment, curIndex);
            LOG.info("Matching " + alignment + ": " + score);
            LOG.info("Current lines");
            logLines(lineFrom1, lineTo, curIndex, alignment.getCurStart(), alignment.getCurEnd(), commonLines(alignment.getCurLines(), alignment.getOldLines()));
            LOG.info("Old lines");
            logLines(0, oldLines.size(), oldIndex, alignment.getOldStart(), alignment.getOldEnd(), commonLines(alignment.getOldLines(), alignment.getCurLines()));
        }
    }

    /**
     * Pairs array1 with array2 by index, keeping equal entries and null for differing ones; null
     * entries of array1 are skipped, so {a,null,b} against {a,x,c} gives {a,null}.
     */
    private static String[] commonLines(String array1[], String array2[])
    {
        List common = new ArrayList();
        for (int i = 0; i < array1.length; i++)
            if (array1[i] != null)
                common.add(Objects.equals(array1[i], array2[i]) ? array1[i] : null);

        return (String[])common.toArray(new String[0]);
    }

    /**
     * Prints each line from start to end - 1 as a row of its tokens and a marker row below, where
     * a token at column col within from..to is starred when common[col - from] is non-null.
     */
    private static void logLines(int start, int end, LineIndex index, int from, int to, String common[])
    {
        String indexLines[] = index.getLines();
        for (int line = start; line < end; line++)
        {
            StringBuilder builder1 = new StringBuilder();
            StringBuilder builder2 = new StringBuilder();
            builder1.append(PathUtils.pad(String.valueOf(line), 7, 0, ' ')).append(": ");
            builder2.append(PathUtils.pad("", 7, 0, ' ')).append(": ");
            int lowerBound = index.lineStart(line);
            int upperBound = index.lineStart(line + 1) - 1;
            for (int col = lowerBound; col <= upperBound; col++)
            {
                String token = indexLines[col];
                builder1.append(token).append(" ");
                boolean isInSlice = false;
                if (from <= col && col <= to)
                    isInSlice = common[col - from] != null;
                builder2.append(PathUtils.pad("", token.length(), isInSlice ? '*' : ' ')).append(" ");
            }

            LOG.info(builder1);
            LOG.info(builder2);
        }
    }

    /**
     * Moves both start lines forward one line at a time while the current-side score from the new
     * start token to the alignment's end rises strictly; it stops at the first score not above the
     * match's, when the current line passes the lower of getLeftCenter and getLeftAnchor, or when
     * the old line passes getRightAnchor.
     */
    private static Match extendForward(
        Match match, LineIndex curIndex, LineIndex origIndex, Alignment alignment)
    {
        int curEnd = alignment.getCurEnd();
        int curLineStart = match.getLeftStart();
        int curLineEnd = match.getLeftCenter();
        int curLineBound = match.getLeftAnchor();
        int origLineStart = match.getRightStart();
        int origLineBound = match.getRightAnchor();
        int curLineIndex = curLineStart + 1;
        int origLineIndex = origLineStart + 1;
        Match extendedMatch = match;
        do
        {
            if (curLineIndex > Math.min(curLineEnd, curLineBound))
                break;
            if (origLineIndex > origLineBound)
                break;
            int curLineStartPos = curIndex.lineStart(curLineIndex);
            int origLineStartPos = origIndex.lineStart(origLineIndex);
            double score = SimilarityScore.score(curLineStartPos, curEnd, alignment, curIndex);
            if (score <= extendedMatch.getSimilarity())
                break;
            LinePosition curPosition = curIndex.position(curLineStartPos);
            LinePosition origPosition = origIndex.position(origLineStartPos);
            extendedMatch = new Match(curLineIndex, curPosition.end, curLineBound, extendedMatch.getLeftBound(),
                Math.max(curLineStart, Math.min(curLineIndex, extendedMatch.getLeftCenter())),
                origLineIndex, origPosition.end, origLineBound, extendedMatch.getRightBound(),
                Math.max(origLineStart, Math.min(origLineIndex, extendedMatch.getRightCenter())), score);
            curLineIndex++;
            origLineIndex++;
        } while (true);
        return extendedMatch;
    }

    /**
     * Counterpart of extendForward: walks lines back from one before getLeftAnchor and
     * getRightAnchor while the current-side score from the alignment's start to the candidate
     * line's last token rises strictly, stopping below the larger of getLeftStart and
     * getLeftCenter or below getRightStart.
     */
    private static Match extendBackward(
        Match match, LineIndex curIndex, LineIndex origIndex, Alignment alignment)
    {
        int curStart = alignment.getCurStart();
        int curLineStart = match.getLeftStart();
        int curLineEnd = match.getLeftCenter();
        int curLineBound = match.getLeftAnchor();
        int origLineStart = match.getRightStart();
        int origLineBound = match.getRightAnchor();
        int curLineIndex = curLineBound - 1;
        int origLineIndex = origLineBound - 1;
        Match extendedMatch = match;
        do
        {
            if (curLineIndex < Math.max(curLineStart, curLineEnd))
                break;
            if (origLineIndex < origLineStart)
                break;
            int curLineEndPos = curIndex.lineStart(curLineIndex + 1) - 1;
            int origLineEndPos = origIndex.lineStart(origLineIndex + 1) - 1;
            double score = SimilarityScore.score(curStart, curLineEndPos, alignment, curIndex);
            if (score <= extendedMatch.getSimilarity())
                break;
            LinePosition curPosition = curIndex.position(curLineEndPos);
            LinePosition origPosition = origIndex.position(origLineEndPos);
            extendedMatch = new Match(curLineStart, extendedMatch.getLeftEnd(), curLineIndex, curPosition.end,
                Math.max(curLineStart, Math.min(curLineIndex, extendedMatch.getLeftCenter())),
                origLineStart, extendedMatch.getRightEnd(), origLineIndex, origPosition.end,
                Math.max(origLineStart, Math.min(origLineIndex, extendedMatch.getRightCenter())), score);
            curLineIndex--;
            origLineIndex--;
        } while (true);
        return extendedMatch;
    }

    /**
     * With backwards true returns the entries the match precedes; with false, those that precede
     * the match.
     */
    private static List selectDominated(Match match, List list, boolean backwards)
    {
        List result = new ArrayList();
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            Match other = (Match)iterator.next();
            if (backwards && MatchStrategy.precedes(match, other) ||
                !backwards && MatchStrategy.precedes(other, match))
                result.add(other);
        }

        return result;
    }

    /**
     * Mirrors an alignment into the reversed arrays, where position i becomes count - 1 - i and
     * start and end swap; with a count of 100, 10..20 becomes 79..89, and the depth is kept.
     */
    private static Alignment reverseAlignment(Alignment alignment, int curLineCount, int origLineCount)
    {
        return new Alignment(reverseLines(alignment.getCurLines()), reverseLines(alignment.getOldLines()),
            curLineCount - alignment.getCurEnd() - 1, curLineCount - alignment.getCurStart() - 1,
            origLineCount - alignment.getOldEnd() - 1, origLineCount - alignment.getOldStart() - 1,
            alignment.getDepth());
    }

    private static String[] reverseLines(String lines[])
    {
        return reverseRange(lines, 0, lines.length);
    }

    /**
     * Sets result[k] = lines[end - 1 - (start + k)] for k below end - start; start 0 reverses the
     * whole range, and {a,b,c,d} with start 1 and end 4 gives {c,b,a}.
     */
    private static String[] reverseRange(String lines[], int start, int end)
    {
        String reverse[] = new String[end - start];
        for (int i = start; i < end; i++)
            reverse[i - start] = lines[end - i - 1];

        return reverse;
    }

    /**
     * The first pass sums the lengths and the second copies each array in order; no arrays give an
     * empty result.
     */
    private static String[] concatLines(String lines[][])
    {
        int curLineCount = 0;
        String arr[][] = lines;
        int curLineIndex = arr.length;
        for (int origLineIndex = 0; origLineIndex < curLineIndex; origLineIndex++)
        {
            String lines2[] = arr[origLineIndex];
            curLineCount += lines2.length;
        }
        String concat[] = new String[curLineCount];
        int startIndex = 0;
        String arr2[][] = lines;
        curLineIndex = arr2.length;
        for (int startLine = 0; startLine < curLineIndex; startLine++)
        {
            String lines2[] = arr2[startLine];
            System.arraycopy(lines2, 0, concat, startIndex, lines2.length);
            startIndex += lines2.length;
        }

        return concat;
    }

    /**
     * Any text Integer.parseInt rejects, such as "x" or " 5", gives the default.
     */
    private static int parseIntOr(String substring, int defaultTo)
    {
        try
        {
            return Integer.parseInt(substring);
        }
        catch(NumberFormatException exc) { }
        return defaultTo;
    }

}
