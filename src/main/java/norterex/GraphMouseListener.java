/*
 * Handles mouse events on the commit graph. The pointer is hit-tested to a commit; fragment
 * selection is possible only on a flagged commit while the selected layout does not allow merges.
 * Otherwise selecting is switched off. When selection is possible, a move turns selecting on, and
 * a mouse up edits the panel's selected commits and triggers an update.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

class GraphMouseListener implements Listener {

  final SelectionHandler controller;

  final HitTester hitTester;

  final CommitPanel owner;

  GraphMouseListener(final CommitPanel owner1, final SelectionHandler controller1, final HitTester hitTester1) {
    owner = owner1;
    controller = controller1;
    hitTester = hitTester1;
  }

  @Override
  public void handleEvent(final Event e) {
    final Commit commit = findCommitAt(new Point(e.x, e.y));
    final CommitGraphLayout graphLayout = (CommitGraphLayout) owner.getViewState().getSelected();
    // Example: a flagged commit under a layout whose isAllowMerge is true, or with no layout
    // selected, gives false, so selecting is switched off.
    final boolean canSelectFragment = commit != null && commit.isFlagged() && graphLayout != null && !graphLayout.isAllowMerge();
    if (!canSelectFragment) {
      controller.setSelecting(false);
    }
    else {
      if (e.type == SWT.MouseMove) {
        controller.setSelecting(true);
      }
      if (e.type == SWT.MouseUp) {
        // On mouse up, the commit's extra parents are added when present. Otherwise the ids of its
        // regular parents are removed. The update then runs without intermediate updates and with
        // an empty set.
        final List parents = commit.getExtraParents();
        if (parents != null) {
          owner.selectedCommits.addAll(parents);
        }
        else {
          owner.selectedCommits.removeAll(Commit.toCommitIds(commit.getParents()));
        }
        owner.update(UpdateMode2.NO_INTERMEDIATE_UPDATES, false, Collections.emptySet());
      }
    }
  }

  private @Nullable Commit findCommitAt(final Point mousePos) {
    final Pair hit = hitTester.hitTest(mousePos.x, mousePos.y);
    if (hit == null) {
      return null;
    }
    final Commit commit = (Commit) hit.getFirst();
    final Integer row = hit.getSecond() instanceof Integer index ? index : null;
    // A hit on a commit outside its own row counts as no commit; a hit on no graph element (or on a ref label) has no row.
    if (row != null) {
      // the row's own entry, looked up directly: this runs on every mouse move
      final java.util.List rows = hitTester.getRows();
      // Example: row 5 with only 3 rows, or a row whose entry is another commit, yields null.
      if (row >= rows.size() || !commit.equals(rows.get(row))) {
        return null;
      }
    }
    return commit;
  }
}
