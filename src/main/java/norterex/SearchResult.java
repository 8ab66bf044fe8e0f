package norterex;

import java.util.List;

/**
 * The best scoring alignments of one diff search.
 */
public final class SearchResult {
    private final List<Alignment> alignments;

    public SearchResult(List<Alignment> alignments) {
        this.alignments = alignments;
    }

    public List getAlignments() {
        return alignments;
    }
}
