/*
 * Immutable pairing of a name with the ChangeScope it falls under; both are set once in the
 * constructor and only read afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ChangeTarget {

  @NotNull
  private final String name;

  private final ChangeScope scope;

  public ChangeTarget(final @NotNull String name, final @NotNull ChangeScope scope) {
    this.name = name;
    this.scope = scope;
  }

  public @NotNull String getName() {
    return name;
  }

  public ChangeScope getScope() {
    return scope;
  }

}
