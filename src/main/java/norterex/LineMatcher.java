/*
 * Finds lines similar to one given line by diffing that line against each line of the second list
 * in turn. Alignments whose similarity score reaches the threshold are kept. Each kept alignment
 * becomes a Match that spans both whole lines and carries the score.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LineMatcher implements MatchStrategy {
  private final double threshold;
  private final Differ differ;

  public LineMatcher( double threshold, DifferOptions differOptions ) {
    this.threshold = threshold;
    this.differ = new Differ( differOptions );
  }

  @Override
  public List calculateMatches( List lines1, int lineNo1, List lines2, CommitPath charModel, int startSearch, int endSearch ) {
    // One interner serves both LineIndex builds of this call.
    LineKeys interner = new LineKeys( new CachingLineKeys( new BasicLineKeys() ) );

    List matchings = new ArrayList();
    // TODO: Take start/endSearch into account
    for( int i = 0; i < lines2.size(); i++ ) {
      // subList throws IndexOutOfBoundsException when lineNo1 is outside lines1.
      List lines1List = lines1.subList( lineNo1, lineNo1 + 1 );
      LineIndex lineTokens1 = LineIndex.of( lines1List, interner, 0, lines1List.size() );
      List lines2List = lines2.subList( i, i + 1 );
      LineIndex lineTokens2 = LineIndex.of( lines2List, interner, 0, lines2List.size() );
      SearchResult diff = DiffEngine.create( lineTokens1.getLines(), lineTokens2.getLines(), differ )
        .search( false, new SearchBounds( null, null, null, null, false ), 10 );

      // A null search result means this pair has no alignment, so the line is skipped.
      if( diff == null )
        continue;

      for( Iterator patternIter = diff.getAlignments().iterator(); patternIter.hasNext(); ) {
        Alignment diffPattern = ( Alignment )patternIter.next();

        double patternScore = SimilarityScore.score( diffPattern.getCurStart(), diffPattern.getCurEnd(), diffPattern, lineTokens1 );
        // A score exactly equal to the threshold is kept.
        if( patternScore < threshold )
          continue;

        // Columns run from 0 to length-1, so "abc" spans 0..2 and an empty line gets end column
        // -1.
        matchings.add( new Match( lineNo1, 0, lineNo1,
                                        ( ( String )lines1.get( lineNo1 ) ).length() - 1,
                                        lineNo1, i, 0, i,
                                        ( ( String )lines2.get( i ) ).length() - 1,
                                        i, patternScore ) );
      }
    }

    return matchings;
  }
}
