package norterex;

/**
 * The zero-based lines start to end (inclusive) selected in an annotate table.
 */
public record LineSelection(int startLine, int endLine) implements TableSelection {

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }
}
