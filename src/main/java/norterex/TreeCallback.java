package norterex;

import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

/**
 * A job run on a tree view, for example on the selected repository of the repositories tree.
 */
public interface TreeCallback {

	/**
	 * False when the job has nothing to do for the current tree state; it is then not applied.
	 */
	boolean isApplicable();

	void apply(@NotNull Tree tree);
}
