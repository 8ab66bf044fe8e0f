/*
 * Base for a panel that previews the diff of a selected file and reloads that preview when a
 * change event arrives. Subclasses supply the diff sides and turn a selection into a
 * ContentSource. createDiffLoader wraps that source in a DiffPreviewLoader, together with the
 * stored diff settings and the client and stream factories. setFactories must therefore run once
 * before any loader is built. The row filter given to setFilter is shared by the view model and
 * both configure hooks.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ChangesPanel extends BasePanel implements ChangeEventListener {

  private final DiffSettings                 options;

  private ClientFactory              environmentFactory;
  private StreamFactory              streamFactory;
  private RowFilter                  filter;

  @NotNull
  public abstract DiffSides getSides();

  @NotNull
  protected abstract ContentSource createRow(@NotNull FileSelectionSummary selection);

  protected ChangesPanel(@NotNull ActionRegistrar workspace, @NotNull Configuration configuration, @NotNull DiffSettings options) {
    super("Changes", workspace, configuration);

    this.options = options;
  }

  /**
   * @see ChangeListener#event(java.util.Set)
   */

  @Override
  public final void event(@NotNull Set types) {

    // The set of event types is not inspected, so every event reloads the whole preview.
    getPreview().reload();
  }

  @Override
  @NotNull
  protected final DiffLoader createDiffLoader(@NotNull Object selection) {

    // The selection must be a FileSelectionSummary; any other object fails this cast with a
    // ClassCastException.
    ContentSource source = createRow((FileSelectionSummary) selection);

    return new DiffPreviewLoader(source, environmentFactory, streamFactory, options);
  }

  protected void configure(@NotNull MenuBuilder builder) {

    builder.add(filter);
  }

  /**
   * Lets the filter add its entries for a line of the shown item's diff, e.g. a review comment on
   * that line of the file.
   */
  protected void configure(@NotNull MenuBuilder builder, @NotNull FileSelectionSummary item, int line) {

    // With no filter set, no per-line entries are added.
    if (filter != null) {
      filter.accepts(item, line, builder, true);
    }
  }

  protected final void setFactories(@NotNull ClientFactory environmentFactory, @NotNull StreamFactory streamFactory) {

    // Each factory may be set only once, and they are only ever set together.
    Assertions.check(this.environmentFactory == null);
    Assertions.check(this.streamFactory == null);

    this.environmentFactory = environmentFactory;
    this.streamFactory = streamFactory;
  }

  public void setFilter(@NotNull RowFilter filter) {

    this.filter = filter;
    // The same filter instance drives row filtering in the view model and the menu entries.
    getViewModel().setFilter(filter);
  }
}
