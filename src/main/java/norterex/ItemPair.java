package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pair of two items.
 */
class ItemPair
{
  /**
   * Both items are non-null by contract and fixed after construction.
   */
  final Item first;
  final Item second;

  public ItemPair(@NotNull final Item first, @NotNull final Item second)
  {
    this.first = first;
    this.second = second;
  }
}
