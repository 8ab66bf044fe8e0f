/*
 * Result of extending a line to a block: the index range and chosen line in the current version,
 * the matching range and line in the previous version, and that previous version itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LineExtension
{
    final int currentStart;
    final int currentEnd;
    final int currentLine;
    final int previousStart;
    final int previousEnd;
    final int previousLine;
    /**
     * The previous version that the previous indexes refer to.
     */
    final BlameVersion previousNodes;

    protected LineExtension(final int currentStart, final int currentEnd, final int currentLine, final int previousStart, final int previousEnd, final int previousLine, @NotNull final BlameVersion previousNodes)
    {
        Assertions.check(currentStart <= currentLine && currentLine <= currentEnd, currentStart + " " + currentLine + " " + currentEnd);
        Assertions.check(previousStart <= previousLine && previousLine <= previousEnd, previousStart + " " + previousLine + " " + previousEnd);

        this.currentStart = currentStart;
        this.currentEnd = currentEnd;
        this.currentLine = currentLine;
        this.previousStart = previousStart;
        this.previousEnd = previousEnd;
        this.previousLine = previousLine;
        this.previousNodes = previousNodes;
    }

    @Override
    public String toString()
    {
        return "Extension{" +
                "currentStart=" + currentStart +
                ", currentEnd=" + currentEnd +
                ", currentLine=" + currentLine +
                ", previousStart=" + previousStart +
                ", previousEnd=" + previousEnd +
                ", previousLine=" + previousLine +
                ", previousNodes=" + previousNodes +
                '}';
    }
}
