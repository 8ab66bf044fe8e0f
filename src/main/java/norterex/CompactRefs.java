package norterex;

/**
 * Marker found in a {@link ViewContext} when ref labels are shown compact: the folder part of a
 * name ("feature/") is left out.
 */
public interface CompactRefs {
}
