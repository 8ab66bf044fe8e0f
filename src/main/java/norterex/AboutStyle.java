package norterex;

import org.eclipse.swt.SWT;

/**
 * The look of an About page: the system colour of its background.
 */
public enum AboutStyle {
    DEFAULT(SWT.COLOR_LIST_BACKGROUND);

    private final int background;

    AboutStyle(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }
}
