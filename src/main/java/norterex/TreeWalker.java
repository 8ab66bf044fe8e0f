/*
 * Walks the work tree through java.nio FileVisitor callbacks and reports each directory and file
 * to the StatusScanner that owns the walk. Entering a directory pushes a DirectoryFrame, holding
 * the index lookup for that path, onto the shared DirectoryStack. Files are matched by name
 * against that lookup, and the matching nodes are marked as seen. Leaving a directory pops its
 * frame and adds every node still unmarked to results as a Pair of lookup root, frame mode and
 * node. Cancellation or an aborted command sets abortFlag[0] and ends the walk. Each push needs
 * one pop, which leaveDirectory performs both from postVisitDirectory and directly when a
 * directory is skipped after its frame was pushed.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Iterator;
import java.util.List;

class TreeWalker implements FileVisitor {

  // ~ Instance fields ========================================================

  final StatusListener collector;
  /**
   * A one-element array shared with whoever created the walker, so setting element 0 here is
   * visible to that code after the walk returns.
   */
  final boolean[] abortFlag;
  final DirectoryStack dirStack;
  final ChangeChecker index;
  final IgnoreMatcher filter;
  final ScanRecord matcher;
  /**
   * One FileInfo is reused for every entry and is cleared or refilled just before each reportEntry
   * call, so its contents are valid only during that call.
   */
  final FileInfo entryBuffer;
  /**
   * When this is true, file paths are mapped from rootPath to basePath before their FileInfo is
   * filled.
   */
  final boolean recurse;
  final Path rootPath;
  final Path basePath;
  /**
   * Receives, in place, one Pair for each node that leaveDirectory finds unmatched.
   */
  final List results;
  final StatusScanner owner;

  // ~ Constructors ===========================================================

  TreeWalker(StatusScanner scanner, StatusListener listener,
             boolean[] abortFlag, DirectoryStack dirStack,
             ChangeChecker index, IgnoreMatcher filter,
             ScanRecord matcher, FileInfo entryBuffer, boolean recurse,
             Path rootPath, Path basePath, List results) {
    this.owner = scanner;
    this.collector = listener;
    this.abortFlag = abortFlag;
    this.dirStack = dirStack;
    this.index = index;
    this.filter = filter;
    this.matcher = matcher;
    this.entryBuffer = entryBuffer;
    this.recurse = recurse;
    this.rootPath = rootPath;
    this.basePath = basePath;
    this.results = results;
  }

  // ~ Methods ================================================================

  public FileVisitResult enterDirectory(Path dirPath,
                                        BasicFileAttributes attributes)
      throws IOException {
    // Cancellation is checked once per directory, and the flag tells the caller that the walk
    // stopped early instead of finishing.
    if (this.collector.isCancelled()) {
      this.abortFlag[0] = true;
      return FileVisitResult.TERMINATE;
    } else {
      DirectoryFrame parentFrame =
              this.dirStack.isEmpty() ? null : this.dirStack.peek();
      RepoPath currentPath;
      String dirName;
      if (parentFrame == null) {
        currentPath = RepoPath.ROOT;
      } else {
        if (StatusScanner.assertionsEnabled) {
          // This holds because frames are pushed in preVisitDirectory and popped in
          // postVisitDirectory, so the top frame is always the parent of the directory being
          // entered.
          Assertions.assertTrue(
              dirPath.getParent().equals(parentFrame.dirPath));
        }
        dirName = StatusScanner.pathToString(dirPath.getFileName(),
                                             this.owner.precomposeUnicode);
        // Repository paths use '/' whatever the platform separator is.
        dirName = dirName.replace(File.separatorChar, '/');
        currentPath = RepoPath.child(parentFrame.path, dirName);
      }
      // This skip happens before any frame is pushed, so there is nothing to pop, and SKIP_SUBTREE
      // does not call postVisitDirectory.
      if (currentPath.equals(RepoConfig.DOT_GIT)) {
        return FileVisitResult.SKIP_SUBTREE;
      }
      boolean hasChildRepo =
              this.owner.treeStatus.isSubmodule(currentPath);
      ChangeKind childMode =
              this.index.getChangeKind(currentPath,
                                       hasChildRepo);
      boolean directoryKnown =
              this.index.isKnownDirectory(currentPath);
      // A directory the index does not know and that has no change kind is skipped, again before a
      // frame is pushed.
      if (!directoryKnown && childMode == null) {
        return FileVisitResult.SKIP_SUBTREE;
      } else if (parentFrame != null
                 && !parentFrame.seenNames
                  .add(currentPath.getName())) {
        // The parent's seenNames already held this name, so the second directory with it is logged
        // and skipped without a frame.
        StatusScanner.LOG
            .warn("Ignoring duplicate directory '" + currentPath + '\'');
        return FileVisitResult.SKIP_SUBTREE;
      } else {
        // From here on a frame is on the stack, so every exit must pop it: either by descending
        // and letting postVisitDirectory pop, or by calling leaveDirectory before SKIP_SUBTREE.
        PathLookup childLookup =
                this.dirStack.push(currentPath, childMode, dirPath,
                                   hasChildRepo).tree;
        NodeView directoryNode =
                childLookup.getVisibleNode(true);
        // A nested repository is reported through the owner before its own entry is considered.
        if (hasChildRepo) {
          this.owner.reportSubmodule(currentPath, this.filter,
                                     this.matcher, this.collector);
        }
        Iterator iterator;
        // The directory's own node is marked as seen and its children are reset to unmarked, so
        // that after the visit the unmarked children are exactly those no file matched.
        if (directoryNode != null) {
          directoryNode.setMarked(true);
          NodeView[] children = directoryNode.getChildren();
          for (NodeView child : children) {
            child.setMarked(false);
          }
        }
        List alternativeNodes =
                childLookup.getMatches();
        // The extra matches for this directory are all marked, so leaveDirectory does not add them
        // to results.
        if (alternativeNodes != null) {
          iterator = alternativeNodes.iterator();
          while (iterator.hasNext()) {
            NodeView node =
                    (NodeView) iterator.next();
            node.setMarked(true);
          }
        }
        boolean reported = false;
        // The directory itself is reported only when it has an index or tree entry and is not a
        // nested repository.
        if (directoryNode != null && (
            directoryNode.getIndexEntry() != null
            || directoryNode.getTreeEntry() != null)
            && !hasChildRepo) {
          ChangeKind existingMode =
                  parentFrame != null ? parentFrame.mode : null;
          // The matcher is passed on only when the parent's mode is null or NORMAL; otherwise
          // reportEntry receives null.
          boolean directEntry = existingMode == null
                                || existingMode == ChangeKind.NORMAL;
          // With no file attributes to read, the buffer is only cleared, with its type set to DIR
          // when isDirectoryPath finds a directory in the work tree and FILE otherwise.
          FileType selfType =
                  StatusScanner.isDirectoryPath(currentPath,
                                                this.owner.workTree,
                                                this.owner.fileSystem) ? FileType.DIR
                                                                       : FileType.FILE;
          try {
            StatusScanner.clearFileInfo(this.entryBuffer, selfType);
            this.owner
                .reportEntry(currentPath, this.entryBuffer,
                             directoryNode, null,
                             this.owner.ignoreMatcher,
                             this.filter,
                             this.owner.attributeMatcher,
                             directEntry ? this.matcher : null,
                             this.collector);
          } catch (GitException e) {
            // The GitException is wrapped because FileVisitor methods may throw only IOException.
            throw new IOException(e);
          }
          reported = true;
        }
        // Nested repositories start with descend set to false; the &= steps below can only keep it
        // false or turn it false, never true.
        boolean descend = !hasChildRepo;
        if (childMode != null) {
          // For a nested repository, shouldDescend is called only when its node has children, and
          // descend stays false in every case.
          if (hasChildRepo && (directoryNode == null
                               || directoryNode.getChildCount() <= 0)) {
            descend = false;
          } else {
            descend &= this.owner
                .shouldDescend(currentPath, childMode,
                               this.owner.ignoreMatcher,
                               this.filter,
                               this.owner.treeStatus,
                               !hasChildRepo, reported,
                               this.owner.workTree,
                               this.owner.fileSystem,
                               this.matcher,
                               this.collector);
            // A NORMAL directory is also entered only if the index knows it.
            if (childMode == ChangeKind.NORMAL) {
              descend &= directoryKnown;
            }
          }
        } else if (descend
                   && !this.owner.isStatusRelevant(currentPath)) {
          descend = false;
        }
        if (!descend) {
          // SKIP_SUBTREE does not trigger postVisitDirectory, so pop the frame here
          this.leaveDirectory(dirPath, (IOException) null);
          return FileVisitResult.SKIP_SUBTREE;
        } else {
          return FileVisitResult.CONTINUE;
        }
      }
    }
  }

  public FileVisitResult visitEntry(Path filePath,
                                    BasicFileAttributes attributes)
      throws IOException {
    // The top frame belongs to the directory containing this file, because preVisitDirectory
    // pushed it.
    DirectoryFrame frame = this.dirStack.peek();
    PathLookup childLookup = frame.tree;
    RepoPath parentPath = frame.path;
    String entryName = StatusScanner.pathToString(filePath.getFileName(),
                                                  this.owner.precomposeUnicode);
    RepoPath path = RepoPath.child(parentPath, entryName);
    // Only the first of several entries with the same name in a directory is reported.
    if (!frame.seenNames.add(entryName)) {
      StatusScanner.LOG
          .warn("Ignoring duplicate file '" + path + '\'');
      return FileVisitResult.CONTINUE;
    } else if (this.dirStack.depth() == 1
               && path.equals(RepoConfig.DOT_GIT)) {
      return FileVisitResult.SKIP_SUBTREE;
    } else {
      boolean directEntry =
              frame.mode == null || frame.mode == ChangeKind.NORMAL;
      // Entries under a parent whose mode is neither null nor NORMAL are always reported; direct
      // entries are reported only if index.isIncluded(path, true) is true.
      if (!directEntry || this.index.isIncluded(path, true)) {
        // A unique match, found with ignoreCase, marks one node; otherwise every candidate for the
        // name is marked, so none of them is left over in leaveDirectory.
        NodeView entry = childLookup
            .findUnique(entryName, this.owner.ignoreCase);
        List alternativeNodes;
        if (entry != null) {
          entry.setMarked(true);
          alternativeNodes = null;
        } else {
          alternativeNodes = childLookup
              .findAll(entryName, this.owner.ignoreCase);
          Iterator iterator = alternativeNodes.iterator();

          while (iterator.hasNext()) {
            NodeView node = (NodeView) iterator.next();
            node.setMarked(true);
          }
        }

        // The primary node is the unique match, else the first candidate, else null when no node
        // has this name; alternativeNodes is null whenever a unique match was found.
        NodeView primaryNode = entry != null ? entry
                                             : alternativeNodes.size() >= 1 ? (NodeView) alternativeNodes
                                                                                     .get(0)
                                                                            : null;

        try {
          // The FileInfo buffer is overwritten here for this entry, using the remapped path when
          // recurse is set.
          StatusScanner.fillFileInfo(this.recurse ? StatusScanner
                  .remapPath(filePath, this.rootPath, this.basePath)
                                                  : filePath, attributes,
                                     this.owner.precomposeUnicode,
                                     this.entryBuffer);
          this.owner.reportEntry(path, this.entryBuffer, primaryNode,
                                 alternativeNodes,
                                 this.owner.ignoreMatcher, this.filter,
                                 this.owner.attributeMatcher, directEntry ? this.matcher
                  : null, this.collector);
          return FileVisitResult.CONTINUE;
        } catch (CommandAbortedException e) {
          this.abortFlag[0] = true;
          return FileVisitResult.TERMINATE;
        } catch (GitException e) {
          throw new IOException(e.getMessage(), e);
        }
      } else {
        return FileVisitResult.CONTINUE;
      }
    }
  }

  /**
   * A failed skippable system directory continues the walk; any other failure stops it.
   */
  public FileVisitResult visitFailure(Path path, IOException e) throws IOException {
    // The failure is rethrown unless the path is a system directory that StatusScanner treats as
    // skippable.
    if (!StatusScanner.isSkippableSystemDir(path, e)) {
      throw e;
    }
    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult leaveDirectory(Path dirPath, IOException ignoredException) {
    // pop checks, when assertions are on, that this frame was pushed for dirPath.
    DirectoryFrame frame = this.dirStack.pop(dirPath);
    PathLookup frameTree = frame.tree;
    NodeView[] remainingNodes = frameTree.getNodeArray();

    // Nodes still unmarked were matched by no visited entry; for example, a lookup holding a, b
    // and c where only a and c were visited adds one Pair, for b.
    for (NodeView node : remainingNodes) {
      if (!node.isMarked()) {
        this.results.add(new Pair(frameTree.getRoot(), frame.mode, node));
      }
    }

    // Moved paths are handled only after this directory's leftover nodes have been queued.
    this.owner.handleMovedPaths(frame, this.matcher, this.collector);
    return FileVisitResult.CONTINUE;
  }

  /**
   * The generic FileVisitor callbacks cast their Object argument to Path and forward it to the
   * named methods above.
   */
  @Override
  public FileVisitResult postVisitDirectory(Object o, IOException iOException) {
    return this.leaveDirectory((Path) o, iOException);
  }

  @Override
  public FileVisitResult visitFileFailed(Object o, IOException iOException) throws IOException {
    return this.visitFailure((Path) o, iOException);
  }

  @Override
  public FileVisitResult visitFile(Object o, BasicFileAttributes basicFileAttributes) throws IOException {
    return this.visitEntry((Path) o, basicFileAttributes);
  }

  @Override
  public FileVisitResult preVisitDirectory(Object o, BasicFileAttributes basicFileAttributes) throws IOException {
    return this.enterDirectory((Path) o, basicFileAttributes);
  }
}
