/*
 * Options page for comparing: a tool selection panel offering the built-in and external compare
 * tools, beside a check box for comparing with the working tree even when all changes are staged.
 * The check box exists only after createControl, so that call must come before apply, load or
 * save. load and save copy both values between the widgets and a CompareSettings object. apply
 * passes the panel context to both widgets.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CompareWithWorkingTreePanel implements OptionsPanel
{
  private final ToolSelectionPanel pathPanel;
  private ExpandPanel workingTreeCheckBox;


  public CompareWithWorkingTreePanel( int usedBy, UiContext context )
  {
    // The list order is the order in which the two tool options are handed to the selection panel.
    List<ToolOption> checkers = Arrays.asList(CompareTools.BUILT_IN, CompareTools.EXTERNAL);
    pathPanel = new ToolSelectionPanel( context, usedBy, checkers );
  }

  @Override
  public String getTitle()
  {
    return CompareTexts.getTitle();
  }

  @NotNull
  @Override
  public Control createControl( @NotNull final Composite parent )
  {
    final Composite panel = Panels.createComposite( parent );

    final Control pathPanelControl = pathPanel.createControl( panel );

    workingTreeCheckBox = new ExpandPanel( "Compare with working tree, even if all changes are staged", panel );

    // One row of three columns: the path panel fills column 0, column 1 is a gap, and the check
    // box takes column 2.
    final GridBuilder layout = GridBuilder.create( panel );
    layout.addRow();
    layout.addFillColumn();
    layout.addGapColumn();
    layout.addColumn();

    layout.add( pathPanelControl, 0, 0 );
    layout.add( workingTreeCheckBox, 2, 0 );

    return panel;
  }

  @Override
  public void apply( @NotNull PanelContext settings )
  {

    workingTreeCheckBox.apply( settings );
    pathPanel.apply( settings );

  }

  public void load( final CompareSettings config )
  {
    pathPanel.load( config );
    workingTreeCheckBox.setSelected( config.isCompareWithWorkingTree() );

  }

  public void save( final CompareSettings config )
  {
    pathPanel.save( config );
    config.setCompareWithWorkingTree(  workingTreeCheckBox.isSelected() );
  }
}
