/*
 * Banner window content wrapping a commit info panel. Building the root creates the panel's
 * controls inside a banner layout, takes the first collected control as primary and the rest as
 * secondary, and then forces the panel into its empty state.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class TipSource extends BannerWindowContent
{

	private Control firstControl;
	private Set otherControls;

	final CommitInfoPanel area;

	TipSource(CommitInfoPanel area, String name, String id, BannerCategory category)
	{
		super(name, id, category);
		this.area = area;
	}

	@NotNull
	protected Composite buildControls(@NotNull Composite parent)
	{
		final BannerLayout wrapperControls = BannerLayout.create(parent);
		final Composite control = area.createControl(wrapperControls.getContentParent());
		final Iterator i = Dpi.collectControls(control, true).iterator();

		// At least one control must be collected, or the check fails.
		Assertions.check(i.hasNext());

		// The first control in collectControls' order becomes the only primary control.
		firstControl = (Control)i.next();
		otherControls = new HashSet();
		while (i.hasNext())
		{
			otherControls.add((Control)i.next());
		}
		// Forces an update even though currentItem is already null, so the panel starts hidden and
		// cleared.
		area.setItem(null, true);

		final Composite result = wrapperControls.getRoot();
		return result;
	}

	@Override
	protected Set getPrimaryControls()
	{
		return Collections.singleton(firstControl);
	}

	@Override
	protected Set getSecondaryControls()
	{
		// Returns an unmodifiable view of the set rather than a copy.
		return Collections.unmodifiableSet(otherControls);
	}

	/*
	 implement BannerWindowContent
	 */

	@NotNull
	@Override
	protected Control createRoot(@NotNull Composite parent)
	{
		return buildControls(parent);
	}
}
