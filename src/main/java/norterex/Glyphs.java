package norterex;

import java.nio.charset.Charset;

/**
 * Characters drawn as small symbols in labels, with plain ASCII stand-ins where the platform
 * charset cannot encode them.
 */
public final class Glyphs {

  /** True when the default charset can encode the symbols used in labels. */
  public static final boolean UNICODE_SUPPORTED = Charset.defaultCharset().newEncoder().canEncode("▷•◆◇");

  /** Shown before the label of a local branch. */
  public static final String LOCAL_MARKER = UNICODE_SUPPORTED ? "• " : "* ";

  private Glyphs() {
  }
}
