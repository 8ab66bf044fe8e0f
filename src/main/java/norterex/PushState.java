/*
 * The push status a commit carries; unresolved rows are created pushable.
 */
package norterex;

public enum PushState {

	pushable,
	pushed,
	unknown;

}
