package norterex;

/**
 * One of the colorings a graph table can switch between (the log offers a default and a varying
 * one); the table's renderer paints with the current one.
 */
public interface GraphColoring extends ColorScheme {
}
