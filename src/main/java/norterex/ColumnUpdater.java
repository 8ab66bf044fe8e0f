package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status line under a filtered list: tells how many entries the filter, the view options and the
 * ignore rules leave out, and offers to clear the filter text. It is hidden while nothing is left
 * out.
 */
abstract class ColumnUpdater
{
    @NotNull
    private final FilterBar filterBar;
    @NotNull
    private final EnabledCheck enabled;
    @NotNull
    private final Composite control;
    @NotNull
    private final Label label;
    @NotNull
    private final Link clearLink;

    ColumnUpdater(@NotNull FilterBar filterBar, @NotNull EnabledCheck enabled, @NotNull Composite parent)
    {
        this.filterBar = filterBar;
        this.enabled = enabled;
        this.control = new Composite(parent, SWT.NONE);
        this.control.setLayout(new GridLayout(2, false));
        this.label = new Label(control, SWT.NONE);
        this.label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.clearLink = new Link(control, SWT.NONE);
        this.clearLink.setText("<a>Clear filter</a>");
        this.clearLink.addListener(SWT.Selection, event ->
        {
            setFilterText(null);
            filterBar.refresh();
        });
        this.control.setVisible(false);
    }

    /**
     * The number of entries the list shows at most; 0 when it shows all.
     */
    protected abstract int getFilterLimit();

    /**
     * Puts the text into the list's filter; null clears it.
     */
    protected abstract void setFilterText(@Nullable String text);

    @NotNull
    Control getControl()
    {
        return control;
    }

    /**
     * Shows the counts of the list's current state; limit is the number of entries shown.
     */
    void update(@Nullable SelectionRange range, int limit)
    {
        if (control.isDisposed())
        {
            return;
        }
        final List<String> parts = new ArrayList<>();
        if (range != null)
        {
            if (range.filtered > 0)
            {
                parts.add(range.filtered + " filtered");
            }
            if (range.hidden > 0)
            {
                parts.add(range.hidden + " hidden");
            }
            if (range.ignored > 0)
            {
                parts.add(range.ignored + " ignored");
            }
        }
        final int maximum = getFilterLimit();
        if (maximum > 0 && limit >= maximum)
        {
            parts.add("only the first " + maximum + " shown");
        }
        final boolean show = enabled.isEnabled() && !parts.isEmpty();
        label.setText(String.join(", ", parts));
        clearLink.setVisible(range != null && range.filtered > 0);
        control.setVisible(show);
        final Object layoutData = control.getLayoutData();
        if (layoutData instanceof GridData)
        {
            ((GridData) layoutData).exclude = !show;
        }
        control.requestLayout();
    }
}
