package norterex;

/**
 * Whether one origin candidate dominates the others (high) or not (low).
 */
public enum OriginPriority {
    high, low
}
