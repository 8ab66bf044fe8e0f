package norterex;

import org.eclipse.swt.SWT;

/**
 * How the directory tree of a files view is created: the SWT style of its tree control.
 */
enum SelectionDefaults
{
    /** One directory at a time, scrolling both ways. */
    DEFAULT(SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);

    final int style;

    SelectionDefaults(int style)
    {
        this.style = style;
    }
}
