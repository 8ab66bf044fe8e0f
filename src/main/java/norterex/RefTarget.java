/*
 * Holds one of two kinds of ref target: each constructor sets its own field and leaves the other
 * null, so equality, hashing and the text form can tell the kinds apart by which field is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a Git reference points to: another reference (symbolic ref) or an object.
 */
public final class RefTarget {
  @Nullable
  private final RefName symbolicTarget;
  @Nullable
  private final ObjectRef object;

  public RefTarget(@NotNull RefName symbolicTarget) {
    this.symbolicTarget = symbolicTarget;
    this.object = null;
  }

  public RefTarget(@NotNull ObjectRef object) {
    this.symbolicTarget = null;
    this.object = object;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RefTarget other && java.util.Objects.equals(symbolicTarget, other.symbolicTarget)
        && java.util.Objects.equals(object, other.object);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(symbolicTarget, object);
  }

  @Override
  public String toString() {
    // Symbolic targets print the way a symbolic ref file reads, e.g. "ref: refs/heads/main".
    return symbolicTarget != null ? "ref: " + symbolicTarget.getName() : String.valueOf(object);
  }
}
