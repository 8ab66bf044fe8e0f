package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Finds where a line of the current text came from in an old text.
 */
class SimilarityMatcherTest {

    @Test
    void matchesAChangedLineToItsOldLine() {
        List<String> cur = List.of("int a = 1;", "int b = 2;", "return a + b;");
        List<String> old = List.of("// header", "int a = 1;", "int b = 3;", "return a + b;");
        List matches = new SimilarityMatcher(0.5, new DifferOptions(false), true).calculateMatches(cur, 1, old, null, 0, 0);
        assertEquals(1, matches.size());
        Match match = (Match) matches.get(0);
        assertEquals(1, match.getLeftCenter());
        assertEquals(2, match.getRightCenter());
        assertTrue(match.getSimilarity() >= 0.5);
    }

    @Test
    void findsNothingInAnUnrelatedText() {
        List<String> cur = List.of("alpha", "beta", "gamma");
        List<String> old = List.of("xyz", "0123");
        // The result is empty rather than holding a low-similarity match.
        assertTrue(new SimilarityMatcher(0.5, new DifferOptions(false), false).calculateMatches(cur, 1, old, null, 0, 0).isEmpty());
    }
}
