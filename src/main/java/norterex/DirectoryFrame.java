/*
 * Holds what TreeWalker keeps for one directory during a walk: its repository path, the index
 * lookup for that path, the change kind it was entered with, its file system path, the flag passed
 * as recursive and the entry names visited in it so far.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

final class DirectoryFrame {

  // ~ Instance fields ========================================================

  final RepoPath path;
  final PathLookup tree;
  final ChangeKind mode;
  final Path dirPath;
  final boolean recursive;
  final Set seenNames;

  // ~ Constructors ===========================================================

  DirectoryFrame(RepoPath parentPath,
                 PathLookup tree,
                 ChangeKind parentMode,
                 Path dirPath,
                 boolean recursive) {
    // TreeWalker adds each visited name here, and a false result from add marks a duplicate that
    // is then skipped.
    this.seenNames = new HashSet();
    this.path = parentPath;
    this.tree = tree;
    this.mode = parentMode;
    this.dirPath = dirPath;
    this.recursive = recursive;
  }

}
