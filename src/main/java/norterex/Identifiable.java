package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something with an identity object: a commit id, or the scope of an unresolved change.
 */
public interface Identifiable {

	@NotNull
	Object getObjectId();
}
