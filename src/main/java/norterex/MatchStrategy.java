package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Finds where a line of the current text, with the lines around it, came from in an old text.
 */
public interface MatchStrategy {

    /**
     * Returns the matches of the line curLineIndex of curLines in oldLines. The debug values only
     * name the old file and line numbers for trace logging.
     */
    List calculateMatches(List curLines, int curLineIndex, List oldLines,
                          @Nullable CommitPath debugOldPathId, int debugLineNumber, int debugBlockStartLine);

    /**
     * Whether match1 makes match2 superfluous: its line blocks contain those of match2 on both sides
     * and it is at least as similar.
     */
    static boolean precedes(Match match1, Match match2) {
        return match1.getLeftStart() <= match2.getLeftStart() && match2.getLeftAnchor() <= match1.getLeftAnchor()
            && match1.getRightStart() <= match2.getRightStart() && match2.getRightAnchor() <= match1.getRightAnchor()
            && match1.getSimilarity() >= match2.getSimilarity();
    }
}
