package norterex;

/**
 * The group a row of the branches view's tree is shown under.
 */
public interface EntryGroup {
}
