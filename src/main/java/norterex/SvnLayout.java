package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directory layout of the SVN repository a git-svn repository follows, as stored in its
 * metadata: STANDARD (trunk, branches, tags), SIMPLE (one directory), or BROKEN / RECOVERED when
 * it could not be detected (and was then set by hand).
 */
public enum SvnLayout {
  STANDARD, SIMPLE, BROKEN, RECOVERED;

  /** @return the layout of a stored name; STANDARD when none is stored */
  @NotNull
  public static SvnLayout of(@Nullable String name) {
    if (name == null) {
      return STANDARD;
    }
    try {
      return valueOf(name.toUpperCase(java.util.Locale.ROOT));
    }
    catch (IllegalArgumentException e) {
      return BROKEN;
    }
  }

  public boolean isSimple() {
    return this == SIMPLE;
  }

  public boolean isBroken() {
    return this == BROKEN || this == RECOVERED;
  }

  public boolean isRecovered() {
    return this == RECOVERED;
  }
}
