package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A toggle shown as one button: with an icon it expands or collapses an option (the commit
 * message panel's amend), with a text it is a check box of an options panel.
 */
public final class ExpandPanel extends Button {

    public ExpandPanel(@NotNull Image icon, @NotNull Composite parent) {
        super(parent, SWT.TOGGLE);
        setImage(icon);
    }

    public ExpandPanel(@NotNull String text, @NotNull Composite parent) {
        super(parent, SWT.CHECK);
        setText(text);
    }

    /** Buttons may be extended here: the toggle only adds accessors. */
    @Override
    protected void checkSubclass() {
    }

    /** The button the layout places and the focus moves to: this one. */
    @NotNull
    public Button getButton() {
        return this;
    }

    public boolean isExpanded() {
        return getSelection();
    }

    public void setExpanded(boolean expanded) {
        setSelection(expanded);
    }

    public boolean isSelected() {
        return getSelection();
    }

    public void setSelected(boolean selected) {
        setSelection(selected);
    }

    /** Hands the check box to the options dialog hosting it. */
    public void apply(@NotNull PanelContext context) {
        context.apply(this);
    }

    /** Called when the user switches the toggle (not when code sets it). */
    public void addSelectionListener(@NotNull Listener listener) {
        addListener(SWT.Selection, listener);
    }
}
