package norterex;

/**
 * Extra information a hosting provider attaches to a commit, such as a review or pull request.
 */
public interface Annotation {

	/**
	 * Whether the annotated commit takes part in something still open, so it must not be
	 * rewritten.
	 */
	boolean isActive();
}
