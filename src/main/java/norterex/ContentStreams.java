/*
 * Immutable holder for the two sides' content factories and the flags that DiffPreviewLoader reads
 * after createStreams.
 */
package norterex;

import com.miratra.common.io.ContentFactory;
import org.jetbrains.annotations.Nullable;

public class ContentStreams {

  /**
   * Either side may be null; the loader gives up only when both are.
   */
  public final ContentFactory   leftStream;
  public final ContentFactory   rightStream;
  public final boolean          leftBlocks;
  public final boolean          rightBlocks;
  /**
   * Lets the EOL description report a line ending even when it matches.
   */
  public final boolean          checkLineEndings;
  /**
   * When false, the loader ignores git's configured line separator.
   */
  public final boolean          useGitLineSeparators;

  public ContentStreams(@Nullable ContentFactory leftStream, @Nullable ContentFactory rightStream, boolean leftBlocks, boolean rightBlocks, boolean checkLineEndings, boolean useGitLineSeparators) {

    this.leftStream = leftStream;
    this.rightStream = rightStream;
    this.leftBlocks = leftBlocks;
    this.rightBlocks = rightBlocks;
    this.checkLineEndings = checkLineEndings;
    this.useGitLineSeparators = useGitLineSeparators;
  }
}
