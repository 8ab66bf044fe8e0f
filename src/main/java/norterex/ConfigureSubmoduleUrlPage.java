/*
 * Wizard page that lets the user edit a submodule's URL and passes the result to the init command.
 * The constructor builds a URL chooser bound to this page and the command. createControl builds a
 * URL text field prefilled from the current submodule and registers this page as the field's
 * checker. While the user edits, checkEditor rejects empty or unparseable text. commit parses the
 * text again, builds a submodule with the new URL and the old path, and hands a SubmoduleUrlTask
 * to the chooser.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ConfigureSubmoduleUrlPage extends WizardPage
    implements EditorChecker {

  private final Submodule submodule;
  private final Labelled repository;
  private final Host checkingHost;
  private final CommandContext context;
  private final UrlChooser submoduleUrlChooser;
  private TextField urlField;

  public ConfigureSubmoduleUrlPage( @NotNull Labelled repository, @NotNull Submodule submodule,
                                    @NotNull SubmoduleInitSvnCommand command, @NotNull Host checkingHost,
                                    @NotNull Options options, @NotNull CommandContext context ) {
    super( "Configure URL", command );
    this.submodule = submodule;
    this.repository = repository;
    this.context = context;
    this.checkingHost = checkingHost;
    // getCommand returns the command given to the super constructor, so this cast matches the
    // SubmoduleInitSvnCommand parameter.
    this.submoduleUrlChooser = new UrlChooserPanel( false, this, ( SubmoduleInitSvnCommand )getCommand(), options );
  }

  @Override
  public String getTitle() {
    return "Configure submodule URL for " + DisplayNames.getName( repository.getLocation() );
  }

  @Override
  @NotNull
  public Control createControl( @NotNull Composite parent ) {
    Composite panel = Panels.createPanel( parent );
    urlField = TextField.create( SubmoduleTexts.urlLabel(), panel );
    urlField.setText( submodule.getUrl().toDisplayString() );
    // checkEditor identifies this field by reference, so the same urlField instance must be the
    // one registered here.
    getCheckingSupport().registerCheckingEditor( urlField, this );
    Control urlChooserControl = submoduleUrlChooser.createControl( panel );
    GridBuilder grid = GridBuilder.create( panel );
    grid.addFillColumn();
    grid.addGapColumn();
    grid.addColumn();
    grid.addRow();
    grid.addRow();
    grid.addRow();
    grid.add( urlField, 0, 0 );
    boolean expand = true;
    boolean grab = true;
    grid.add( urlChooserControl, 2, 0, 1, 3, false, expand, grab, expand );
    return panel;
  }

  @Override
  public Control getUrlControl() {
    // urlField is assigned only in createControl, so this must not be called before the page's
    // controls exist.
    return urlField.getControl();
  }
  //////////////
  // Interface EditorChecker

  @Override
  public void checkEditor( @NotNull ValidatableEditor editor )
    throws EditorRejectedException
  {
    // Any other editor passes without a check.
    if( editor == urlField ) {
      String url = urlField.getTextOrNull();
      if( url == null ) {
        throw new EditorRejectedException( "Please enter a valid URL/path for the submodule." );
      } else {
        try {
          SvnUrls.parse( url );
        } catch( UrlParseException localPathError ) {
          throw new EditorRejectedException( localPathError.getMessage() );
        }
      }
    }
  }

  //////////////
  // WizardPage

  @Override
  public void commit() {
    Submodule newSubmodule;
    try {
      // commit declares no checked exception, so a parse failure is wrapped in
      // ConsistencyException; unparseable text is already rejected by checkEditor while editing.
      SvnUrl submoduleCodeRoot = SvnUrls.parse( urlField.getText() );
      // Only the URL changes; the path is taken over from the original submodule.
      newSubmodule = Submodule.create( submoduleCodeRoot, submodule.getPath() );
    } catch( UrlParseException error ) {
      throw new ConsistencyException( error );
    }
    submoduleUrlChooser.apply( new SubmoduleUrlTask( repository, newSubmodule,
                                                 checkingHost,
                                                 new ContextAdapter( context ), ( SubmoduleInitSvnCommand )getCommand() ) );
  }
}
