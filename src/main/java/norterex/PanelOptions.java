package norterex;

/**
 * How a panel's control is created: the SWT style bits of its outer composite.
 */
public final class PanelOptions
{
    private final int style;

    public PanelOptions(int style)
    {
        this.style = style;
    }

    public int getStyle()
    {
        return style;
    }
}
