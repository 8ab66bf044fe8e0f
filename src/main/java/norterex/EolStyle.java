package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How line ends of files from SVN are converted, by the name configured for the repository.
 * {@link #NONE} converts nothing.
 */
public class EolStyle {
  public static final EolStyle NONE = new EolStyle("none");

  @Nullable
  private final String name;

  protected EolStyle(@Nullable String name) {
    this.name = name;
  }


  @Override
  public String toString() {
    return String.valueOf(name);
  }
}
