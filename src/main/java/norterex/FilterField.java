package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text field of a filter bar: it creates the search field and tells its refresh listeners
 * whenever the text changes.
 */
final class FilterField
{
    private final ChangeNotifier refreshListeners = new ChangeNotifier();
    @Nullable
    private Text text;
    private boolean matchCase;

    static FilterField create()
    {
        return new FilterField();
    }

    /**
     * Creates the field with the label as its hint text; a big field spans more columns.
     */
    @NotNull
    Control createControl(@NotNull String label, boolean big, @NotNull Composite parent)
    {
        final Text field = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.SINGLE);
        field.setMessage(label);
        field.setToolTipText(label);
        if (big)
        {
            field.setTextLimit(Text.LIMIT);
        }
        field.addModifyListener(event -> refreshListeners.notify(this));
        this.text = field;
        return field;
    }

    void addRefreshListener(@NotNull Runnable listener)
    {
        refreshListeners.add(source -> listener.run());
    }

    /**
     * The entered filter, or null when the field is empty or not created.
     */
    @Nullable
    String getText()
    {
        if (text == null || text.isDisposed())
        {
            return null;
        }
        final String value = text.getText();
        return value.isEmpty() ? null : value;
    }

    void setText(@Nullable String value)
    {
        final String newText = value == null ? "" : value;
        if (text != null && !text.isDisposed() && !text.getText().equals(newText))
        {
            text.setText(newText);
        }
    }

    /**
     * Puts the keyboard focus into the field and selects its text; does nothing before it is created.
     */
    void setFocus()
    {
        if (text != null && !text.isDisposed())
        {
            text.setFocus();
            text.selectAll();
        }
    }

    boolean isMatchCase()
    {
        return matchCase;
    }

    void setMatchCase(boolean matchCase)
    {
        this.matchCase = matchCase;
        refreshListeners.notify(this);
    }

    /**
     * The field's text control, the key its pane tracks the keyboard focus by; null before it is
     * created.
     */
    @Nullable
    Control getRepository()
    {
        return text;
    }
}
