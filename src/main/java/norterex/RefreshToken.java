package norterex;

/**
 * Marks the state of an open repository when a refresh starts; a refresh completes only with the
 * token that was current when it began.
 */
public final class RefreshToken {
}
