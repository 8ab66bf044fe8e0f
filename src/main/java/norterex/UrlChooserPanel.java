package norterex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * The URL chooser of the submodule URL page: Browse... puts the path of a local Subversion
 * repository into the page's URL field; the page's task then runs in the background.
 */
final class UrlChooserPanel implements UrlChooser {
    private final boolean recursive;
    @NotNull
    private final WizardPage page;
    @NotNull
    private final Options options;

    /** recursive: the submodules of the clone are initialised too. */
    UrlChooserPanel(boolean recursive, @NotNull WizardPage page, @NotNull SubmoduleInitSvnCommand command, @NotNull Options options) {
        this.recursive = recursive;
        this.page = page;
        this.options = options;
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Button browse = new Button(parent, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, event -> {
            final Text url = (Text) page.getUrlControl();
            final DirectoryDialog dialog = new DirectoryDialog(browse.getShell());
            dialog.setText("Subversion Repository");
            final String chosen = dialog.open();
            if (chosen != null) {
                url.setText(new File(chosen).getAbsolutePath());
            }
        });
        return browse;
    }

    @Override
    public void apply(@NotNull SubmoduleUrlTask task) {
        options.execute(() -> task.run(recursive));
    }
}
