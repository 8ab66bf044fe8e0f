package norterex;

/**
 * Receives the hunks and lines of a unified diff from {@link CommentParser}, so that comments can
 * be placed on diff lines. Line numbers are 1-based; 0 means the line has no counterpart on that
 * side (an added line has no old-side line, a removed line no new-side line).
 */
interface CommentVisitor {
    void onHunk(RepoPath file, int newStartLine, int newLineCount, int oldStartLine, int oldLineCount);

    void onLine(RepoPath file, int sourceLine, int targetLine, int targetLineLength, String targetLineContent);
}
