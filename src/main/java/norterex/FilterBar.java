package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A filter bar: reads the filter text and match-case setting from its field and applies the
 * filter whenever the field's text changes.
 */
abstract class FilterBar
{
    @NotNull
    private final FilterField field;
    @Nullable
    private final FilterOptions options;
    @Nullable
    private FilterModel filter;

    FilterBar(@NotNull FilterField field, @Nullable FilterOptions options)
    {
        this.field = field;
        this.options = options;
        field.addRefreshListener(() ->
        {
            if (!isDisposed())
            {
                applyFilter(true);
            }
        });
    }

    /**
     * Applies the current filter text; background is true when triggered by typing.
     */
    public abstract void applyFilter(boolean background);

    public abstract boolean isDisposed();

    /**
     * Applies the filter again at once.
     */
    public void refresh()
    {
        if (!isDisposed())
        {
            applyFilter(false);
        }
    }

    /**
     * Sets the picked-items filter the bar holds besides its text; null for none.
     */
    public void setFilter(@Nullable FilterModel filter)
    {
        this.filter = filter;
    }

    /**
     * The action that moves the keyboard focus into the filter field.
     */
    @NotNull
    public LoggingInit getAction()
    {
        return new LoggingInit("Filter")
        {
            @Override
            protected void perform()
            {
                field.setFocus();
            }
        };
    }

    @Nullable
    protected String getText()
    {
        return field.getText();
    }

    protected boolean isMatchCase()
    {
        return field.isMatchCase();
    }

    /**
     * Shows the text in the field without the field applying it again when it is already shown.
     */
    protected void setFilterText(@Nullable String text)
    {
        field.setText(text);
    }
}
