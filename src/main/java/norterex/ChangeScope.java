/*
 * Enumerates the scopes a change can touch. Each constant pairs the label returned by toString
 * with flags for whether the index and the working tree are affected; MIXED and CONFLICTS set both
 * flags.
 */
package norterex;

public enum ChangeScope {
  NONE ("none",  false, false),// NOI18N
  INDEX("index", true,  false),// NOI18N
  WT   ("wt"   , false,  true),// NOI18N
  MIXED("mixed", true,   true),// NOI18N
  CONFLICTS("conflicts", true,   true);// NOI18N

  private final String label;

  private final boolean affectsIndex;

  private final boolean affectsWorkTree;

  ChangeScope(final String label1, final boolean affectsIndex1, final boolean affectsWorkTree1) {
    label = label1;
    affectsIndex = affectsIndex1;
    affectsWorkTree = affectsWorkTree1;
  }

  public boolean isAffectsIndex() {
    return affectsIndex;
  }

  public boolean isAffectsWorkTree() {
    return affectsWorkTree;
  }

  @Override
  public String toString() {
    return label;
  }

}
