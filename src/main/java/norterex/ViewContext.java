package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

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
}
