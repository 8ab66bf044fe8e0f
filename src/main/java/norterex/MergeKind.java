/*
 * Three named options, merge, merge-commit and rebase, and the private constructor allows no
 * others.
 */
package norterex;

public class MergeKind extends NamedOption {
	public static final MergeKind MERGE = new MergeKind("merge");
	public static final MergeKind MERGE_COMMIT = new MergeKind("merge-commit");
	public static final MergeKind REBASE = new MergeKind("rebase");

	private MergeKind (final String name) {
		super(name);
	}
}
