package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The table of an About page: the product's details, then the window's, one row each as label,
 * colon and value in the page's three columns.
 */
final class AboutDetails {
    private final AboutContext context;
    private final Map<String, String> details;

    AboutDetails(@NotNull AboutContext context, @NotNull Map<String, String> details) {
        this.context = context;
        this.details = details;
    }

    void render(@NotNull Composite container) {
        for (Map.Entry<String, String> row : details.entrySet()) {
            addRow(container, row.getKey(), row.getValue());
        }
        for (Map.Entry<String, String> row : context.getDetails().entrySet()) {
            addRow(container, row.getKey(), row.getValue());
        }
    }

    private static void addRow(@NotNull Composite container, @NotNull String label, @NotNull String value) {
        new Label(container, SWT.NONE).setText(label);
        new Label(container, SWT.NONE).setText(":");
        new Label(container, SWT.NONE).setText(value);
    }
}
