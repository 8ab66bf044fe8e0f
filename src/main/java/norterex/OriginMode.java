package norterex;

/**
 * How the origins view picks the origin it shows; candidate shows the active origin candidate.
 */
public enum OriginMode {
    candidate
}
