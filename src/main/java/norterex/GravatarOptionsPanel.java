/*
 * Options page for gravatar images: a check box, a Clear Cache button only when a cache was given,
 * and an info text to the right. ClearCacheAction reads this panel's check box and cache. A
 * selection listener on the box re-evaluates the action's enabled state each time the box changes.
 * buildPanel, called by createControl, creates the box, so apply, saveState and loadState need it
 * to have run. loadState sets the box from AvatarSettings and then fires a selection event by
 * hand, so the button follows. saveState writes the box back.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GravatarOptionsPanel implements OptionsPanel
{
  private final InfoTextPanel infoText;

  /**
   * With a null cache no Clear Cache button is built; ClearCacheAction is created only when the
   * cache is non-null.
   */
  @Nullable
  final AvatarCache cache;

  /**
   * Left package-visible because ClearCacheAction reads its selection to decide whether it is
   * enabled.
   */
  ExpandPanel gravatarCheckBox;

  public GravatarOptionsPanel( @Nullable AvatarCache cache )
  {
    this.cache = cache;
    infoText = new InfoTextPanel( "", GravatarTexts.getInfoLabel(), DesktopLinkHandler.INSTANCE );
  }

  @Override
  public String getTitle()
  {
    return GravatarTexts.getTitle();
  }

  @NotNull
  @Override
  public Control createControl( @NotNull final Composite parent )
  {
    final Composite panel = Panels.createComposite( parent );

    buildPanel( panel );

    return panel;
  }

  @Override
  public void apply( @NotNull PanelContext settings )
  {

    gravatarCheckBox.apply( settings );
    infoText.apply( settings );

  }

  public GridBuilder buildPanel( Composite panel )
  {


    gravatarCheckBox = new ExpandPanel( "Use gravatar.com to show images for the users", panel );

    Button cacheButton = null;
    if ( cache != null )
    {
      final LoggingInit clearCacheAction = new ClearCacheAction( this, "Clear Cache" );

      // Sets the starting enabled state from the box as just created, before any selection event
      // has fired.
      clearCacheAction.updateEnabled();

      // From now on each change of the box reruns isEnabled, which reads the box's current state.
      gravatarCheckBox.addSelectionListener( event -> clearCacheAction.updateEnabled() );

      cacheButton = Buttons.createButton( clearCacheAction, panel );

    }

    // Two line breaks are appended to the info text before it is handed to the info panel.
    final Control infoControl = infoText.createControl( GravatarTexts.getInfoText() + "\n\n", panel );

    final GridBuilder layout = GridBuilder.create( panel );
    layout.addRow();
    layout.add( gravatarCheckBox, layout.addColumn(), 0 );
    // The button goes one row below the box, in the same column. With it the grid has rows 0 and
    // 1, so lastRow()+1 gives the info text a span of 2; without it the span is 1.
    if ( cacheButton != null )
    {
      layout.nextRow();
      layout.add( cacheButton, layout.currentColumn(), layout.currentRow() );
    }
    layout.addGapColumn();
    // the info text spans all rows of the panel
    layout.add( infoControl, layout.addColumn(), 0, 1, layout.lastRow() + 1 );


    return layout;
  }

  /**
   * Notifications and the service provider are only forwarded to the info panel.
   */
  public void handleNotification( final Notification notification )
  {
    infoText.addNotification( notification );
  }

  public void handleServiceProvider( final ServiceProvider serviceProvider )
  {
    infoText.setServiceProvider( serviceProvider );
  }

  public void saveState( AvatarSettings state )
  {
    state.setUseGravatar( gravatarCheckBox.isSelected() );
  }

  public void loadState( AvatarSettings state )
  {
    gravatarCheckBox.setSelected( state.isUseGravatar() );
    // Clear Cache follows the box, which setting it does not tell.
    gravatarCheckBox.notifyListeners( SWT.Selection, new Event() );
  }


}
