/*
 * Immutable key pairing a filter text with a column-set id; equals and hashCode compare both
 * strings, and equals requires the exact same class, so a subclass instance never equals a
 * FilterKey.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FilterKey {

  @NotNull
  private final String name;

  @NotNull
  private final String id;

  public FilterKey(@NotNull String name, @NotNull String id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public int hashCode() {
    return name.hashCode() ^ id.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }

    final FilterKey other = (FilterKey) obj;
    return Objects.equals(name, other.name) && Objects.equals(id, other.id);
  }

  @NotNull
  public String getName() {
    return name;
  }
}
