package norterex;

/**
 * Each constant's label equals its own name.
 */
public enum ChangeType {

  // ~ Enumerated constants ===================================================

  added("added"),
  untracked("untracked"),
  removed("removed"),
  missing("missing");

  // ~ Instance fields ========================================================

  private final String label;

  // ~ Constructors ===========================================================

  ChangeType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }
}
