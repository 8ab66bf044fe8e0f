/*
 * Modal error dialog with two SWT Link widgets: the first shows the reason lines rewritten by
 * toLinkText, the second says whether crash logs were sent and links to their folder. Clicks on
 * any anchor in either widget go to the desktop handler with the anchor's href. Buttons are a
 * Close that ends with OK and, only when help is requested and an address is known, a Contact
 * Support button.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppServices;

/**
 * Tells that the program crashed before: the reason lines (wiki markup: "\\*" starts a bullet,
 * "[url text]" is a link), where the crash logs were packed, and whether they were sent. With
 * showHelp it offers to write to the support address.
 */
public final class CrashReportDialog extends AbstractDialog {
    /**
     * Group 1 is the URL, which cannot hold spaces; group 2 is the text up to the closing bracket,
     * so "[u a b]" becomes an anchor to u reading "a b".
     */
    private static final Pattern LINK = Pattern.compile("\\[(\\S+) ([^\\]]*)\\]");
    /**
     * Close code for the Contact Support button, kept apart from OK so callers can tell which
     * button ended the dialog.
     */
    private static final int CONTACT = 1;

    private final List<?> reasons;
    private final boolean showHelp;
    private final Path logPath;
    private final String supportAddress;
    private final String version;
    private final AppServices reporter;
    private final DesktopHandler desktop;

    /**
     * The name and the report settings (context) are not needed by this dialog.
     */
    public CrashReportDialog(@NotNull String name, @NotNull String title, @NotNull String message, @NotNull List<?> reasons, boolean showHelp, @NotNull Path logPath, @Nullable String supportAddress, @NotNull String version, @Nullable CrashReportSettings context, @Nullable AppServices reporter, @NotNull Options options, @NotNull UiContext uiContext) {
        super(SWT.NONE, title, message, null, Display.getDefault().getSystemImage(SWT.ICON_ERROR), uiContext);
        this.reasons = reasons;
        this.showHelp = showHelp;
        this.logPath = logPath;
        this.supportAddress = supportAddress;
        this.version = version;
        this.reporter = reporter;
        this.desktop = new DesktopHandler(options);
    }

    /**
     * The reason lines as SWT link text: bullets become "•", links become anchors.
     */
    @NotNull
    static String toLinkText(@NotNull List<?> reasons) {
        final StringBuilder text = new StringBuilder();
        for (final Object reason : reasons) {
            // Ampersands are doubled first because SWT Link treats a single one as a mnemonic
            // marker; the two characters backslash and star become a bullet.
            final String line = String.valueOf(reason).replace("&", "&&").replace("\\*", "\u2022");
            final Matcher link = LINK.matcher(line);
            final StringBuilder out = new StringBuilder();
            while (link.find()) {
                // quoteReplacement keeps any dollar sign or backslash in the URL or text literal
                // instead of being read as a group reference.
                link.appendReplacement(out, Matcher.quoteReplacement("<a href=\"" + link.group(1) + "\">" + link.group(2) + "</a>"));
            }
            link.appendTail(out);
            text.append(out);
            // Each reason gets exactly one line break, and the final trim drops the last one:
            // ["\\* A", "B\n"] gives "• A\nB".
            if (!line.endsWith("\n")) {
                text.append('\n');
            }
        }
        return text.toString().trim();
    }

    @Override
    @Nullable
    protected Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        final Link reasonsLink = new Link(composite, SWT.WRAP);
        reasonsLink.setText(toLinkText(reasons));
        reasonsLink.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // event.text holds the href of the anchor that was clicked.
        reasonsLink.addListener(SWT.Selection, event -> desktop.openUrl(event.text));
        final Link logLink = new Link(composite, SWT.WRAP);
        // With no reporter, or one without a crash report URL, the dialog says that nothing was
        // sent.
        final String sent = reporter != null && reporter.getCrashReportUrl() != null ? "The crash logs were sent to " + reporter.getCrashReportUrl() + ".\n" : "Crash reports are not sent.\n";
        // getParent is null for a single-name path, so the link then opens the log file itself
        // instead of its folder.
        final Path dir = logPath.getParent();
        logLink.setText(sent + "They are packed in <a href=\"" + (dir != null ? dir.toUri() : logPath.toUri()) + "\">" + logPath.toString().replace("&", "&&") + "</a>.");
        logLink.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        logLink.addListener(SWT.Selection, event -> desktop.openUrl(event.text));
        return composite;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        if (showHelp && supportAddress != null) {
            addActionButton(new LoggingInit("Contact Support") {
                @Override
                protected void perform() {
                    // Spaces in the product name are encoded as %20 so the mailto subject stays
                    // one URI; the dialog closes with CONTACT afterwards.
                    desktop.openUrl("mailto:" + supportAddress + "?subject=" + ProductInfo.getName().replace(" ", "%20") + "%20" + version + "%20crash");
                    close(CONTACT);
                }
            }, ButtonRole.OTHER, parent, layout);
        }
        return addButton("Close", OK, ButtonRole.AFFIRMATION, parent, layout);
    }
}
