package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An EOL style other than "none"; a null name is the default conversion.
 */
final class CustomEolStyle extends EolStyle {
  CustomEolStyle(@Nullable String name) {
    super(name);
  }
}
