package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bundles the share, resources, UI context and display that a view works with.
 */
public interface ViewContext
{

	@NotNull
	ViewShare getShare();

	@NotNull
	ViewResources getResources();

	@NotNull
	UiContext getUiContext();

	@NotNull
	Display getDisplay();

	/**
	 * The object of the given type this context holds (e.g. a BranchPrefixProvider), or null.
	 */
	@Nullable
	Object get(@NotNull Class<?> type);
}
