/*
 * Fills the slots of an about page from its base class: an icon, a logo set at construction, an
 * empty text, a 'Powered by' list naming JGit and SWT, three column widths, a panel, and a details
 * area drawn from the about context.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import com.miratra.sc.application.Product;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AboutDialogPage extends AbstractAboutPage {
  private final AboutContext context;

  public AboutDialogPage(
    final @NotNull AboutContext context,
    final @Nullable Runnable closeFunction,
    final @NotNull Product product,
    final @NotNull Options options,
    final @NotNull UiContext uiContext) {
    // The project info is read from the context before the field is assigned, because the super
    // call has to come first.
    super("dgAbout", closeFunction, product, context.getProject().getInfo(), options, AboutStyle.DEFAULT, uiContext);
    this.context = context;

    setLogo(Logos.create());
  }

  @Override
  protected Image getImage() {
    return AboutIcons.getIcon();
  }

  @Override
  protected String getText(final LicenseInfo licenseInfo, final DateFormat releaseDateFormat) {
    return "";
  }

  @Override
  protected List getLines() {
    final List lines = new ArrayList();
    lines.add("Powered by:");
    lines.add("   JGit, \u00a9 by eclipse.org");
    lines.add("   SWT, \u00a9 by eclipse.org");
    return lines;
  }

  @Override
  protected int[] getColumnWidths() {
    return new int[]{16, 1, 15};
  }

  @Override
  protected AboutPanel getPanel() {
    return AboutPanels.createPanel();
  }

  @Override
  protected void fillComposite(
    final LicenseInfo licenseInfo,
    final DateFormat releaseDateFormat,
    final Composite container) {
    // Only the stored context and the base class details feed this area; the license info and date
    // format passed in are not used here.
    new AboutDetails(context, getDetails()).render(container);
  }
}
