/*
 * Immutable pair of panel states for the before and after sides, with a block-editing flag per
 * side.
 */
package norterex;

public final class DiffSides {

  public final PanelState   before;
  public final PanelState   after;
  public final boolean      leftBlocks;
  public final boolean      rightBlocks;

  public DiffSides(PanelState before, PanelState after, boolean leftBlocks, boolean rightBlocks) {

    this.before = before;
    this.after = after;
    this.leftBlocks = leftBlocks;
    this.rightBlocks = rightBlocks;
  }
}
