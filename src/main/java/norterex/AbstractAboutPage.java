/*
 * Builds an About dialog from the subclass's hooks and shows it without waiting for it to close.
 * open() makes the shell, then adds, top to bottom, the logo, the text, the details container that
 * fillComposite fills and setColumnWidths sizes, the lines from getLines, and the panel from
 * getPanel. The panel gets close as its callback, which disposes the shell. The dispose listener
 * then releases the logo and runs the close function. setLogo has to be called before open for the
 * logo to be shown.
 */
package norterex;

import java.text.DateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.miratra.sc.application.Product;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An About page: a dialog over the window of its UI context with the logo, a text, a table of
 * details in columns, lines of credits and a bottom panel that closes it. Closing runs the close
 * function given.
 */
public abstract class AbstractAboutPage {
    private final String id;
    private final Runnable closeFunction;
    private final Product product;
    private final LicenseInfo licenseInfo;
    private final AboutStyle style;
    private final UiContext uiContext;
    /**
     * Once set, the page owns this image: the dispose listener in open disposes it.
     */
    private Image logo;
    /**
     * Null until open runs; the field keeps the disposed shell afterwards, so getShell and close
     * test isDisposed.
     */
    private Shell shell;

    /**
     * The page does no background work, so it does not keep the options' runner.
     */
    protected AbstractAboutPage(@NotNull String id, @Nullable Runnable closeFunction, @NotNull Product product, @NotNull LicenseInfo licenseInfo,
                                @NotNull Options options, @NotNull AboutStyle style, @NotNull UiContext uiContext) {
        this.id = id;
        this.closeFunction = closeFunction;
        this.product = product;
        this.licenseInfo = licenseInfo;
        this.style = style;
        this.uiContext = uiContext;
    }

    protected abstract Image getImage();

    protected abstract String getText(LicenseInfo licenseInfo, DateFormat releaseDateFormat);

    protected abstract List getLines();

    /**
     * The width of each column of the details table, in average characters.
     */
    protected abstract int[] getColumnWidths();

    protected abstract AboutPanel getPanel();

    protected abstract void fillComposite(LicenseInfo licenseInfo, DateFormat releaseDateFormat, Composite container);

    protected final void setLogo(@Nullable Image logo) {
        this.logo = logo;
    }

    /**
     * The product's details: version, build, release date, licence holder, Java and system.
     */
    @NotNull
    protected final Map<String, String> getDetails() {
        // LinkedHashMap keeps insertion order, so the rows run from Version down to System.
        final Map<String, String> details = new LinkedHashMap<>();
        details.put("Version", product.getVersion());
        details.put("Build", String.valueOf(product.getBuild()));
        // Without a release date the Released row is left out, so the map has five or six entries.
        if (product.getReleaseDate() != null) {
            details.put("Released", getReleaseDateFormat().format(product.getReleaseDate()));
        }
        // String.valueOf turns a null email into the text "null" rather than throwing.
        details.put("Licensed to", licenseInfo.isLicensed() ? String.valueOf(licenseInfo.getEmail()) : "(not licensed)");
        details.put("Java", System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
        details.put("System", System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        return details;
    }

    @NotNull
    private static DateFormat getReleaseDateFormat() {
        // A new formatter on each call, in the default locale's medium date style.
        return DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    /**
     * Opens the page over the window of the UI context and returns; the page stays open until
     * closed.
     */
    public final void open() {
        // Only a ShellContext supplies a parent; with one the dialog is application-modal over it,
        // otherwise it is a free-standing dialog.
        final Shell parent = uiContext instanceof ShellContext ? ((ShellContext) uiContext).getShell() : null;
        shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL) : new Shell(SWT.DIALOG_TRIM);
        shell.setData(id);
        shell.setText("About " + product.getName());
        shell.setImage(getImage());
        shell.setBackground(shell.getDisplay().getSystemColor(style.getBackground()));
        // INHERIT_DEFAULT makes the child labels and composites take the shell's background
        // colour.
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        shell.setLayout(new GridLayout(1, false));
        // Dispose fires on every path that ends the shell (the panel's button, the window's close
        // box or close()), so the close function runs whichever is used.
        shell.addListener(SWT.Dispose, event -> {
            if (logo != null) {
                logo.dispose();
            }
            if (closeFunction != null) {
                closeFunction.run();
            }
        });

        if (logo != null) {
            new Label(shell, SWT.NONE).setImage(logo);
        }
        final DateFormat releaseDateFormat = getReleaseDateFormat();
        final String text = getText(licenseInfo, releaseDateFormat);
        // A null or empty text adds no label at all.
        if (text != null && !text.isEmpty()) {
            new Label(shell, SWT.WRAP).setText(text);
        }

        final int[] widths = getColumnWidths();
        final Composite container = new Composite(shell, SWT.NONE);
        // One grid column per width, so the cells that fillComposite adds wrap row by row.
        container.setLayout(new GridLayout(widths.length, false));
        fillComposite(licenseInfo, releaseDateFormat, container);
        // Has to follow fillComposite, because it only sizes the children that exist at that
        // point.
        setColumnWidths(container, widths);

        for (Object line : getLines()) {
            new Label(shell, SWT.NONE).setText(String.valueOf(line));
        }

        final Composite panel = new Composite(shell, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        getPanel().create(panel, this::close);

        // open returns straight after this without an event loop of its own; the application's
        // loop dispatches the dialog's events.
        shell.pack();
        shell.open();
    }

    private static void setColumnWidths(@NotNull Composite container, int[] widths) {
        final GC gc = new GC(container);
        // Only this metric is needed, so the GC is disposed right away.
        final double charWidth = gc.getFontMetrics().getAverageCharacterWidth();
        gc.dispose();
        final Control[] cells = container.getChildren();
        for (int i = 0; i < cells.length; i++) {
            // The cell's column is i modulo the column count, and only the last column grabs the
            // spare width. With widths {12, 1, 30} and a character width of 7.2, cell 5 is in
            // column 2, grabs the spare width and has a minimum of ceil(216.0) = 216 pixels.
            final GridData data = new GridData(SWT.FILL, SWT.CENTER, i % widths.length == widths.length - 1, false);
            data.minimumWidth = (int) Math.ceil(widths[i % widths.length] * charWidth);
            cells[i].setLayoutData(data);
        }
    }

    /**
     * The page's dialog while it is open, else null.
     */
    @Nullable
    public final Shell getShell() {
        return shell == null || shell.isDisposed() ? null : shell;
    }

    public final void close() {
        // Does nothing before open or after the shell is gone, so repeated calls are harmless.
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }
}
