package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a headline, a message that may change while it is open, the content of a subclass
 * ({@link #createDialogArea}) and a {@link ButtonBar}. {@link #open(Callback)} calls the callback
 * when the dialog was closed with OK.
 */
public abstract class BaseDialog extends AbstractDialog {
  private static final Logger2 LOG = LogFactory.getLogger("norterex.dialog");

  /** Makes the buttons and fields of the dialog at least as wide as a dialog button. */
  protected final ButtonLayout layout = new ButtonLayout();
  private final String id;
  private String message;
  private Label messageLabel;
  private Button defaultButton;
  private LoggingInit cancelAction;
  private String helpRef;
  private int minimumWidth;

  protected BaseDialog(int style, @NotNull String id, @NotNull String title, @Nullable String message, @Nullable Image image, @NotNull UiContext uiContext) {
    super(style, title, title, null, image, uiContext);
    this.id = id;
    this.message = message;
  }

  /** The window title: the product's name. */
  public final void setProduct(@NotNull String product) {
    setTitle(product);
  }

  /** The OK action, whose text is the OK button's label. */
  @NotNull
  public final LoggingInit getOkLabel() {
    return getOkAction();
  }

  /** The action of the Cancel button: closes the dialog with {@link #CANCEL}. */
  @NotNull
  public final LoggingInit getCancelAction() {
    if (cancelAction == null) {
      cancelAction = new LoggingInit("Cancel") {
        @Override
        protected void perform() {
          close(CANCEL);
        }
      };
    }
    return cancelAction;
  }

  /** The help topic of the dialog and the width the dialog gets at least. */
  public final void setHelp(@NotNull String helpRef, int minimumWidth, @Nullable ActionContext context) {
    this.helpRef = helpRef;
    this.minimumWidth = minimumWidth;
  }

  @Nullable
  public final String getHelpRef() {
    return helpRef;
  }

  /** Shows the message (none for null) below the headline. */
  public final void setMessage(@Nullable String message) {
    this.message = message;
    if (messageLabel != null && !messageLabel.isDisposed()) {
      messageLabel.setText(message != null ? message : "");
    }
  }

  public final void setDefaultButton(@NotNull Button button) {
    this.defaultButton = button;
  }

  /**
   * Opens the dialog and calls the callback when it was closed with OK.
   */
  public final void open(@NotNull Callback callback) {
    LOG.info(id);
    if (open() == OK) {
      callback.call();
    }
  }

  @NotNull
  protected abstract Control createDialogArea(@NotNull Composite container);

  /** Adds the buttons: by default OK (the default button) and Cancel. */
  protected void createButtons(@NotNull ButtonBar buttonBar) {
    final Button ok = buttonBar.addButton(getOkLabel(), ButtonRole.AFFIRMATION);
    buttonBar.addButton(getCancelAction(), ButtonRole.CANCEL);
    layout.apply(ok);
    setDefaultButton(ok);
  }

  @Override
  @NotNull
  protected final Control createControl(@NotNull Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));
    messageLabel = new Label(composite, SWT.WRAP);
    messageLabel.setText(message != null ? message : "");
    messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    final Control area = createDialogArea(composite);
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return composite;
  }

  @Override
  @Nullable
  protected final Button createButtons(@NotNull DialogComposite parent, @NotNull DialogLayout layout) {
    createButtons(new ButtonBar(this, parent, layout));
    return defaultButton;
  }

  @Override
  protected void onShellCreated(@NotNull Shell shell) {
    if (minimumWidth > 0) {
      shell.setMinimumSize(minimumWidth, 0);
    }
  }

  /** Widens buttons and fields to the width of a dialog button at least. */
  public static final class ButtonLayout implements PanelContext {
    private static final int MINIMUM_WIDTH = 90;

    @Override
    public void apply(@NotNull Control control) {
      final Object data = control.getLayoutData();
      if (data instanceof GridData) {
        ((GridData) data).widthHint = Math.max(((GridData) data).widthHint, Math.max(MINIMUM_WIDTH, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x));
      }
    }
  }
}
