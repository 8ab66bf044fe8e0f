package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The branch another branch was started from, shown as "(based on ...)".
 */
public final class BaseBranch {

  private final RefName ref;

  public BaseBranch(@NotNull RefName ref) {
    this.ref = ref;
  }

  public @NotNull RefName getRef() {
    return ref;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof BaseBranch && Objects.equals(ref, ((BaseBranch)obj).ref);
  }

  @Override
  public int hashCode() {
    return ref.hashCode();
  }
}
