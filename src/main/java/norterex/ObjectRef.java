package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git object (blob, tree, commit or tag) named by its id, as the git-svn bridge passes it around.
 */
public final class ObjectRef {
  private final ObjectId id;

  private ObjectRef(@NotNull ObjectId id) {
    this.id = id.copy();
  }

  /** @return the reference, or null for a null or zero id */
  @Nullable
  public static ObjectRef of(@Nullable ObjectId id) {
    return id == null || ObjectId.zeroId().equals(id) ? null : new ObjectRef(id);
  }

  /** Like {@link #of}, but the id must name an object. */
  @NotNull
  public static ObjectRef ofObject(@Nullable ObjectId id) {
    final ObjectRef ref = of(id);
    if (ref == null) {
      throw new SvnException("No object id: " + id);
    }
    return ref;
  }

  @NotNull
  public ObjectId getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectRef other && id.equals(other.id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id.name();
  }
}
