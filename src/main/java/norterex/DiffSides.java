package norterex;

/**
 * Fixed pair of before/after blocks, with a flag per side.
 */
public final class DiffSides {

  public final DiffBlocks   before;
  public final DiffBlocks   after;
  public final boolean      leftBlocks;
  public final boolean      rightBlocks;

  public DiffSides(DiffBlocks before, DiffBlocks after, boolean leftBlocks, boolean rightBlocks) {

    this.before = before;
    this.after = after;
    this.leftBlocks = leftBlocks;
    this.rightBlocks = rightBlocks;
  }
}
