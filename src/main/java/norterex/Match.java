package norterex;

/**
 * A matched block of lines between the current (left) and an old (right) text. Per side: start is
 * the first line and end the column there, anchor the last line and bound the column there, and
 * center the line inside the block that corresponds to the requested line.
 */
public final class Match {
    private final int leftStart;
    private final int leftEnd;
    private final int leftAnchor;
    private final int leftBound;
    private final int leftCenter;
    private final int rightStart;
    private final int rightEnd;
    private final int rightAnchor;
    private final int rightBound;
    private final int rightCenter;
    private final double similarity;

    public Match(int leftStart, int leftEnd, int leftAnchor, int leftBound, int leftCenter,
                 int rightStart, int rightEnd, int rightAnchor, int rightBound, int rightCenter, double similarity) {
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.leftAnchor = leftAnchor;
        this.leftBound = leftBound;
        this.leftCenter = leftCenter;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
        this.rightAnchor = rightAnchor;
        this.rightBound = rightBound;
        this.rightCenter = rightCenter;
        this.similarity = similarity;
    }

    public int getLeftStart() {
        return leftStart;
    }

    public int getLeftEnd() {
        return leftEnd;
    }

    public int getLeftAnchor() {
        return leftAnchor;
    }

    public int getLeftBound() {
        return leftBound;
    }

    public int getLeftCenter() {
        return leftCenter;
    }

    public int getRightStart() {
        return rightStart;
    }

    public int getRightEnd() {
        return rightEnd;
    }

    public int getRightAnchor() {
        return rightAnchor;
    }

    public int getRightBound() {
        return rightBound;
    }

    public int getRightCenter() {
        return rightCenter;
    }

    public double getSimilarity() {
        return similarity;
    }

    @Override
    public String toString() {
        return "(" + leftStart + ":" + leftEnd + "-" + leftAnchor + ":" + leftBound + " @" + leftCenter + ") - ("
            + rightStart + ":" + rightEnd + "-" + rightAnchor + ":" + rightBound + " @" + rightCenter + ") " + similarity;
    }
}
