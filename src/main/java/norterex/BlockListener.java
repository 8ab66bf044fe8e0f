package norterex;

/**
 * Told before a diff block is taken over from one side to the other; calls takeBlock to let it
 * happen.
 */
public interface BlockListener {

  void beforeTakeBlock(boolean rightLineDeltas, Runnable takeBlock);
}
