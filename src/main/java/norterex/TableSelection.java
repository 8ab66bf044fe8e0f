package norterex;

/**
 * What is selected in an annotate table: a range of lines, or nothing.
 */
public interface TableSelection {
}
