package norterex;

/**
 * A reference name the repository's {@link UrlFormat} cannot map to a path.
 */
public class UnsupportedRefName extends SvnException {
  public UnsupportedRefName(String message) {
    super(message);
  }
}
