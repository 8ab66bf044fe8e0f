package norterex;

/**
 * Whether a progress step is finished or still pending.
 */
public enum StepState {

	done, todo;

}
