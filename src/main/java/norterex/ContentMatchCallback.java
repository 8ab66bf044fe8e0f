/*
 * Checks whether a commit's change to one file has a line matching a pattern, acting as a listener
 * called for each tree change during a diff walk. onChange loads the file's parent and commit
 * blobs, chooses whether to search the whole text of one side or only the diffed lines, and ORs
 * the answer into the one-element array shared with the caller, so a true from any file stays
 * true. checkCancelled lets the walk stop once the cancel filter reports cancellation.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.revwalk.RevCommit;

class ContentMatchCallback implements ChangeListener {

  final RefCommits refCommits;
  final Commit commit;
  final boolean[] matchFound;
  final FileMatcher pattern;
  final CommitFilter cancel;

  ContentMatchCallback(
      RefCommits refCommits, Commit commit, boolean[] matchFound, FileMatcher pattern, CommitFilter cancel) {
    this.refCommits = refCommits;
    this.commit = commit;
    this.matchFound = matchFound;
    this.pattern = pattern;
    this.cancel = cancel;
  }

  @Override
  @SneakyThrows
  public void onChange(TreeChange change) {
    // Only regular files are searched; any other mode returns without touching the flag.
    if (change.getFileMode() != FileType.FILE) {
      return;
    }

    final RepoPath path = change.getPath();
    final TreeSpec parentTree = change.getParentTree();
    final CommitId parentId = parentTree != null ? parentTree.getCommit() : null;
    final CommitId commitId = change.getTree().getCommit();

    final DetectedRename renameInfo = change.getRenameInfo();
    // For a rename the parent side is read from the source path, because the file had the old name
    // in the parent tree.
    final RepoPath sourcePath = renameInfo != null ? renameInfo.getSource() : path;

    RevCommit parentCommit =
        parentId != null ? RefCommits.findCommit(refCommits, CommitIdConverter.toObjectId(parentId)) : null;
    RevCommit commitObj = RefCommits.findCommit(refCommits, CommitIdConverter.toObjectId(commitId));

    byte[] parentContent =
        parentCommit != null
            ? RefCommits.readBlob(sourcePath, parentCommit, refCommits)
            : null;
    byte[] parentClone =
        parentCommit != null
            ? RefCommits.readBlob(sourcePath, parentCommit, refCommits)
            : null;
    byte[] commitContent = RefCommits.readBlob(path, commitObj, refCommits);
    byte[] commitClone = RefCommits.readBlob(path, commitObj, refCommits);

    try {
      // A null blob is treated as the file being absent on that side: with no parent content, for
      // example an added file or a commit with no parent, every line of the new content is
      // searched.
      if (parentContent == null) {
        if (commitContent == null) {
          // Both sides absent is treated as inconsistent for a file change, so the exception
          // carries the ids, paths, change and rename info for diagnosis.
          throw new ConsistencyException(
              commit.getCommitId()
                  + "\n"
                  + path
                  + "\n"
                  + sourcePath
                  + "\n"
                  + change
                  + "\n"
                  + parentId
                  + "\n"
                  + commitId
                  + "\n"
                  + renameInfo);
        }

        matchFound[0] |=
            TopoFilter.matchesTextLines(Assertions.nonNull(commitClone), pattern);
        return;
      }

      if (commitContent == null) {
        matchFound[0] |=
            TopoFilter.matchesTextLines(Assertions.nonNull(parentClone), pattern);
        return;
      }

      final boolean parentIsBinary = RawText.isBinary(parentContent);
      final boolean commitIsBinary = RawText.isBinary(commitContent);
      // Two binary sides never match; one binary side means the text side is searched in full, and
      // two text sides search only the edited lines.
      if (parentIsBinary && commitIsBinary) {
        return;
      }

      if (parentIsBinary) {
        matchFound[0] |=
            TopoFilter.matchesTextLines(Assertions.nonNull(commitClone), pattern);
      } else if (commitIsBinary) {
        matchFound[0] |= TopoFilter.matchesTextLines(parentContent, pattern);
      } else {
        matchFound[0] |=
            TopoFilter.matchesDiffLines(
                Assertions.nonNull(parentClone), Assertions.nonNull(commitClone), pattern);
      }
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  @Override
  @SneakyThrows
  public void checkCancelled() {
    if (cancel.isCancelled()) {
      throw new CommandAbortedException();
    }
  }
}
