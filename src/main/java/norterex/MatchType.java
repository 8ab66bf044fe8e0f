package norterex;

/**
 * How a line's origin was found: in place in the preceding version, by similarity elsewhere, or as the creation of the line.
 */
public enum MatchType {
    IN_PLACE, SIMILARITY, CREATION
}
