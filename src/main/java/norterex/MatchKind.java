package norterex;

/**
 * The kind of origin match a displayed line shows, for painting its marks.
 */
public enum MatchKind {
    inPlace, similarity, creation
}
