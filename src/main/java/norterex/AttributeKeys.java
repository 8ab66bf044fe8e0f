package norterex;

/**
 * Keys of the repository attributes {@link AttributeReader} reads.
 */
public final class AttributeKeys {

  /** The email address Git records as author and committer. */
  public static final String EMAIL = "user.email";

  private AttributeKeys() {
  }
}
