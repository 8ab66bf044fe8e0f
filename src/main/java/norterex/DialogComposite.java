package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The button bar of an {@link AbstractDialog}.
 */
public final class DialogComposite extends Composite {
    public DialogComposite(@NotNull Composite parent) {
        super(parent, SWT.NONE);
    }
}
