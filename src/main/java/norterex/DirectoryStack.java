/*
 * Keeps the DirectoryFrames of the directories being walked, with the innermost last. push fetches
 * the index lookup for the directory's path and adds a frame, peek returns the current frame, and
 * pop removes it. When assertions are on, pop also checks that the frame belongs to the directory
 * being left, so each push must be paired with one pop for the same directory.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class DirectoryStack {

  // ~ Instance fields ========================================================

  private final List stack;
  private final Path rootPath;
  private final IndexAccess repository;
  private final Boolean normalizeNames;

  // ~ Constructors ===========================================================

  DirectoryStack(Path rootPath, IndexAccess access, Boolean normalizeNames) {
    this.stack = new ArrayList();
    this.rootPath = rootPath;
    this.repository = access;
    this.normalizeNames = normalizeNames;
  }

  // ~ Methods ================================================================

  final DirectoryFrame push(RepoPath parentPath, ChangeKind parentMode, Path dirPath,
          boolean scanSubmodule) {
    // The lookup is fetched once per directory and shared by every entry visited in it through
    // frame.tree.
    PathLookup tree = this.repository.getIndex(parentPath);
    DirectoryFrame frame = new DirectoryFrame(parentPath, tree, parentMode, dirPath, scanSubmodule);
    this.stack.add(frame);
    return frame;
  }

  final boolean isEmpty() {
    return this.stack.isEmpty();
  }

  final DirectoryFrame peek() {
    return (DirectoryFrame) this.stack.get(this.stack.size() - 1);
  }

  final DirectoryFrame pop(Path dirPath) {
    DirectoryFrame frame = (DirectoryFrame) this.stack.remove(this.stack.size() - 1);
    // Rebuilds the repository path from dirPath relative to rootPath, with separators turned to
    // '/', and checks that it equals the frame's path; for example, root /w and dirPath
    // /w/src/main give src/main.
    if (StatusScanner.assertionsEnabled) {
      RepoPath path1 = RepoPath.parse(StatusScanner
              .pathToString(this.rootPath.relativize(dirPath), this.normalizeNames)
              .replace(File.separatorChar, '/'));
      Assertions.assertTrue(frame.path.equals(path1));
    }

    return frame;
  }

  /**
   * A depth of 1 means the walk is directly inside its start directory, which
   * TreeWalker.visitEntry uses to spot a top-level .git entry.
   */
  final int depth() {
    return this.stack.size();
  }
}
