/*
 * append never changes its base but returns a copy one entry longer, so a level can be shared by
 * several nodes while a longer path is built from it.
 */
package norterex;

import java.util.Arrays;

/**
 * Merge path of a node, compared lexicographically
 */
class MergeLevel {
  private final int[] path;

  protected static MergeLevel empty() {
    return new MergeLevel(new int[0]);
  }

  protected static MergeLevel append(final MergeLevel base, final int additional) {
    final int[] result = Arrays.copyOf(base.path, base.path.length + 1);
    result[result.length - 1] = additional;
    return new MergeLevel(result);
  }

  private MergeLevel(final int[] path) {
    this.path = path;
  }

  protected static boolean isGreater(final MergeLevel l, final MergeLevel r) {
    for (int i = 0; i < Math.min(l.path.length, r.path.length) ; i++) {
      final int lv = l.path[i];
      final int rv = r.path[i];
      if (lv > rv) {
        return true;
      }

      if (lv < rv) {
        return false;
      }
    }

    // On equal prefixes the shorter path is greater: [3] beats [3, 7] because the loop ends equal
    // and 1 < 2, while [4] beats [3, 9] at the first entry.
    return l.path.length < r.path.length;
  }
}
