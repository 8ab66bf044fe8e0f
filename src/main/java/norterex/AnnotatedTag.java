package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tag object of an annotated tag: its message, tagger and whether it is signed.
 */
public final class AnnotatedTag {

  /** Kind of a tag ref, picking its icon. */
  public enum Kind {
    LIGHTWEIGHT, ANNOTATED, SIGNED
  }

  private final @Nullable String message;
  private final @Nullable Identity tagger;
  private final boolean signed;

  public AnnotatedTag(@Nullable String message, @Nullable Identity tagger, boolean signed) {
    this.message = message;
    this.tagger = tagger;
    this.signed = signed;
  }

  public @Nullable String getMessage() {
    return message;
  }

  public @Nullable Identity getTagger() {
    return tagger;
  }

  /** A ref without a tag object is a lightweight tag. */
  public static @NotNull Kind getKind(@Nullable AnnotatedTag tag) {
    if (tag == null)
      return Kind.LIGHTWEIGHT;
    return tag.signed ? Kind.SIGNED : Kind.ANNOTATED;
  }
}
