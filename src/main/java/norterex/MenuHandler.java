package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the popup menus of a change panel's diff and names its block-apply entries. The base
 * labels speak of the left and right side; subclasses name them after what the sides are.
 */
public class MenuHandler
{
    /**
     * Fills the menu of the primary (left) diff side. The base has no entries of its own and only
     * separates what it is given from the entries added after it.
     *
     * @param mask      the sides (bits) whose blocks may be applied
     * @param lineStart the first line of the block under the mouse, or null for none
     */
    public void fillMenu(@NotNull DiffViewModel model, int mask, @Nullable Integer lineStart, @NotNull Menu menu, @NotNull MenuBuilder menuBuilder)
    {
        menuBuilder.addSeparator();
    }

    /**
     * Fills the menu of the secondary (right) diff side, like {@link #fillMenu}.
     */
    public void fillSecondaryMenu(@NotNull DiffViewModel model, int mask, @Nullable Integer lineStart, @NotNull Menu menu, @NotNull MenuBuilder menuBuilder)
    {
        menuBuilder.addSeparator();
    }

    public String getApplyLeftText()
    {
        return "Apply Left Block";
    }

    public String getApplyLeftDescription()
    {
        return "Copies the selected block from the left side to the right side.";
    }

    public String getApplyRightText()
    {
        return "Apply Right Block";
    }

    public String getApplyRightDescription()
    {
        return "Copies the selected block from the right side to the left side.";
    }

    /**
     * Null when the panel offers no apply-all entry.
     */
    @Nullable
    public String getApplyAllLeftText()
    {
        return null;
    }

    @Nullable
    public String getApplyAllLeftDescription()
    {
        return null;
    }

    @Nullable
    public String getApplyAllRightText()
    {
        return null;
    }

    @Nullable
    public String getApplyAllRightDescription()
    {
        return null;
    }
}
