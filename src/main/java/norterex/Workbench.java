package norterex;

/**
 * The window layout preferences views place their panes with.
 */
public interface Workbench {
}
