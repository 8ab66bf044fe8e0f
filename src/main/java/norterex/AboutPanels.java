package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * The About page's bottom row: a right-aligned Close button, the default button of the page.
 */
public final class AboutPanels {
    private AboutPanels() {
    }

    @NotNull
    public static AboutPanel createPanel() {
        return (parent, close) -> {
            final Button button = new Button(parent, SWT.PUSH);
            button.setText("Close");
            button.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
            button.addListener(SWT.Selection, event -> close.run());
            parent.getShell().setDefaultButton(button);
        };
    }
}
