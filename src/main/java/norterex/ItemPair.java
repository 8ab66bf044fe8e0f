/*
 * Holds two non-null selection items together, both fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pair of two items.
 */
class ItemPair
{
  final SelectionItem first;
  final SelectionItem second;

  public ItemPair(@NotNull final SelectionItem first, @NotNull final SelectionItem second)
  {
    this.first = first;
    this.second = second;
  }
}
