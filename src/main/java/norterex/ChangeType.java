package norterex;

/**
 * Each constant's label equals its own name.
 */
public enum ChangeType {

  // ~ Enumerated constants ===================================================

  added("added"),
  untracked("untracked"),
  removed("removed"),
  missing("missing"),

  // Change of an index entry against HEAD, as IndexStatusScanner.classifyChange reports it.
  // DELETED is its name for an entry that is the same in the index and in HEAD, REMOVED for a
  // path only in HEAD.
  CONFLICT("CONFLICT"),
  MODIFIED("MODIFIED"),
  ADDED("ADDED"),
  INTENT_TO_ADD("INTENT_TO_ADD"),
  REMOVED("REMOVED"),
  DELETED("DELETED"),
  TYPE_CHANGED("TYPE_CHANGED"),
  // No change: a nested repository entry that is the same as recorded.
  NONE("NONE"),

  // Change of a file between two trees, as the stage and unstage actions select them.
  ADD("ADD"),
  MODIFY("MODIFY"),
  DELETE("DELETE"),
  COPY("COPY"),
  RENAME("RENAME");

  // ~ Instance fields ========================================================

  private final String label;

  // ~ Constructors ===========================================================

  ChangeType(String label) {
    this.label = label;
  }

  /** The set of the given types. */
  public static java.util.Set<ChangeType> of(ChangeType... types) {
    final java.util.Set<ChangeType> set = java.util.EnumSet.noneOf(ChangeType.class);
    java.util.Collections.addAll(set, types);
    return set;
  }

  public String getLabel() {
    return this.label;
  }

  /**
   * One-letter code, like the columns of git status --short.
   */
  public char getCode() {
    switch (this) {
      case added:
      case ADDED:
        return 'A';
      case INTENT_TO_ADD:
        return 'a';
      case untracked:
        return '?';
      case removed:
      case REMOVED:
        return 'D';
      case missing:
        return '!';
      case CONFLICT:
        return 'U';
      case MODIFIED:
        return 'M';
      case TYPE_CHANGED:
        return 'T';
      default:
        return ' ';
    }
  }
}
