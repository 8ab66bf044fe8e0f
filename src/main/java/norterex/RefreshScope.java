package norterex;

/**
 * A part of a repository that a refresh covers; ALL covers every part.
 */
public enum RefreshScope {
    ALL
}
