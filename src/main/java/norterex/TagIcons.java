/*
 * Writes a tag kind's symbol and a trailing space to the sink in the secondary style, as a Unicode
 * glyph or, when Glyphs.UNICODE_SUPPORTED is false, an ASCII fallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The symbol written before a tag label, by tag kind.
 */
public final class TagIcons {

  private TagIcons() {
  }

  public static void appendIcon(@NotNull MessageSink sink, @NotNull AnnotatedTag.Kind kind) {
    final String icon = switch (kind) {
      case LIGHTWEIGHT -> Glyphs.UNICODE_SUPPORTED ? "◇ " : "o ";
      case ANNOTATED -> Glyphs.UNICODE_SUPPORTED ? "◆ " : "* ";
      case SIGNED -> Glyphs.UNICODE_SUPPORTED ? "◆✓ " : "*+ ";
    };
    sink.append(icon, DisplayWrapper.SECONDARY);
  }
}
