package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.miratra.io.EncodingDetectingReaderFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits file content into lines, optionally collapsing runs of whitespace.
 */
public final class FileLineReader {

  // ~ Instance fields ========================================================

  private final boolean collapseWhitespace;

  private final byte[] lineBuffer;
  private final byte[] compactBuffer;

  // ~ Static methods =========================================================

  @NotNull
  public static Pair2 read(CommitPath treeEntry,
                           RepoContext context,
                           FileLineReader lineReader)
      throws IOException, GitException {
    Pair2 pair = tryRead(treeEntry, context, lineReader);
    if (pair == null) {
      throw new IOException("Couldn't read '" + treeEntry + '\'');
    }
    // noinspection ConstantConditions
    return pair;
  }

  @Nullable
  public static Pair2 tryRead(CommitPath treeEntry,
                              RepoContext context,
                              FileLineReader lineReader)
      throws IOException, GitException {
    RepoPath filePath = treeEntry.getPath();
    CommitId commitId = treeEntry.getCommitId();
    RefCommits refCommits = context.getRefCommits();
    byte[] contentBytes;
    contentBytes = RefCommits.readFile(filePath,
                                       RefCommits.resolve(
                                           refCommits,
                                           CommitIdConverter.convert(
                                               commitId)),
                                       refCommits);
    if (contentBytes == null) {
      return null;
    }

    Charset charset = null;
    int offset = EncodingDetectingReaderFactory.getBomLength(contentBytes);
    if (offset > 0) {
      charset = StandardCharsets.UTF_8;
    }

    @NotNull List lines = lineReader.splitLines(contentBytes, offset);
    PathIndex index = new PathIndex();

    Iterator iterator = lines.iterator();
    while (iterator.hasNext()) {
      Line line = (Line) iterator.next();
      index.add(line.getContent());
    }

    return new Pair2(index, charset);
  }

  // ~ Constructors ===========================================================

  public FileLineReader(boolean collapseWhitespace) {
    this.collapseWhitespace = collapseWhitespace;
    this.lineBuffer = new byte[8388608];
    this.compactBuffer = new byte[8388608];
  }

  // ~ Methods ================================================================

  public List splitLines(byte[] data,
                         int offset)
      throws IOException {
    int lineLength = 0;
    int compactLength = 0;
    boolean pendingWhitespace = false;
    @NotNull List lines = new ArrayList<>();
    int i = offset;

    while (i < data.length) {
      if (lineLength >= this.lineBuffer.length) {
        throw new IOException("Line too long");
      }

      byte currentByte = data[i];
      boolean lineEnd = (currentByte == '\n') || (currentByte == '\r');

      if (!lineEnd) {
        Tracer.tick();
        this.lineBuffer[lineLength++] = currentByte;
        if (this.collapseWhitespace) {
          if (currentByte == ' ' || currentByte == '\t'
              || currentByte == '\u000B') {
            pendingWhitespace = true;
          } else {
            if (pendingWhitespace && compactLength > 0) {
              this.compactBuffer[compactLength++] = ' ';
            }
            this.compactBuffer[compactLength++] = currentByte;
            pendingWhitespace = false;
          }
        }
      }

      if (lineEnd || i == data.length - 1) {
        // treat CR LF as a single line break
        if (currentByte == '\r' && i < data.length - 1
            && data[i + 1] == '\n') {
          ++i;
        }

        @NotNull byte[] rawLine = new byte[lineLength];
        System.arraycopy(this.lineBuffer, 0, rawLine, 0, lineLength);
        byte[] compactLine;
        if (compactLength != data.length && this.collapseWhitespace) {
          @NotNull byte[] trimmedLine = new byte[compactLength];
          System.arraycopy(this.compactBuffer, 0, trimmedLine, 0,
                           compactLength);
          compactLine = trimmedLine;
        } else {
          compactLine = rawLine;
        }

        lineLength = 0;
        compactLength = 0;
        lines.add(new Line(rawLine, new LineContent(0L, compactLine)));
      }

      ++i;
    }

    return lines;
  }

}
