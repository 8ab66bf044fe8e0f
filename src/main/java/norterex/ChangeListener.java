/*
 * Callback that receives one TreeChange per reported path during a tree walk.
 */
package norterex;

public interface ChangeListener extends ProgressListener {
	void onChange(TreeChange change);
}
