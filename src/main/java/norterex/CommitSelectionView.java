/*
 * A Changes panel that shows the diff for one file from the log's selection; changes can be staged
 * or unstaged from it through SelectionDiffActions. The constructor sets up the factories, an
 * optional row filter, the stage actions and a SelectionChangeState. createControl registers that
 * state with the view model. attach, which initialize calls, binds the enabled state and adds a
 * listener that refreshes the content when the selected item changes. Navigation walks the Files
 * panel's list through findItemAt, and describe builds the title from the item's anchors and scope
 * mode.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitSelectionView extends ChangesPanel implements TaskStateHolder, SettingsListener
{
   /**
    * Setting whose value, passed through PathUtils.orDefault, becomes the description that
    * describe uses for a single item.
    */
   private static final PropDescBaseString defaultDescriptionProperty = new @QPropDescS(key = "log.changes.defaultDescription", needsRestart = false, desc = "This text is used as a default description for a single commit selection.", suggestions = "Before vs. After") DefaultDescriptionProp();

   final RepositoryModel repository;

   private final ViewSettings settings;

   /**
    * Shared with NodeCacheListener, which calls enableRevertWarning on it when the selected
    * context changes.
    */
   final TakeBlockListener selectionState;

   /**
    * The Files panel. Its file list and scope mode drive navigation, menu labels and the enabled
    * state.
    */
   final LogFilesPanel selection;

   /**
    * Only initialize sets this field. When attach is called directly with a runner, the field
    * stays null and dispose does nothing.
    */
   @Nullable
   private TaskRunner asyncRunner;

   public CommitSelectionView(@NotNull final RepositoryModel repository, @NotNull final ActionRegistrar site, final StreamFactory tableBar, @NotNull final LogFilesPanel selection, @NotNull final ClientFactory factory, @NotNull final DiffSettings preview, @NotNull final Configuration fileTable, @Nullable final NodeRowFilter filter, @NotNull final ViewSettings settings, @NotNull final Options options, @NotNull final CommandFilter uiDispatcher, @NotNull final UiContext uiContext)
   {
      super(site, fileTable, preview);

      this.repository = repository;
      this.selection = selection;
      this.settings = settings;

      setFactories(factory, tableBar);
      // The filter is optional; without one no row filter is installed.
      if (filter != null)
      {
         setFilter(new NodeFilter(filter, repository));
      }
      setStageActions(new SelectionDiffActions(this, factory, options, uiDispatcher));

      // Created here but added to the view model only in createControl, so it gets no take-block
      // events until a control exists.
      selectionState = new SelectionChangeState(this, uiContext);
   }

   @Override
   public @Nullable FileSelectionSummary selectItemAt(final int indexDelta)
   {
      final ScopeMode scopeMode = selection.getSelectionMode();

      // When there is no first file but the selection holds files, indexDelta is ignored and the
      // first selected file is chosen. Otherwise findItemAt steps from the current first file, and
      // null comes back when the step leaves the list.
      if (selection.getFirstFile(false) == null && selection.getFileCount() > 0)
      {
         /** single selection on multiple paths */
         final FileEntry path = selection.getSelectedFiles().get(0);
         selection.selectFile(path);
         return FileSelectionSummary.of(path, scopeMode);
      }
      else
      {
         /** multiple selection */
         final FileEntry path = findItemAt(indexDelta);
         if (path != null)
         {
            selection.selectFile(path);
            return FileSelectionSummary.of(path, scopeMode);
         }
      }
      return null;
   }

   @Override
   protected String describe(final FileSelectionSummary item)
   {
      final String contextId = item.getName();

      final ScopeMode scopeMode = item.getScopeMode();
      final CommitAnchor commit = item.getCommitAnchor();

      final String description;
      // With a scope mode, the left part is the commit when there is one; otherwise it is HEAD for
      // index scope and the described index for other scopes. The right part is the working anchor
      // in that scope. Example: index scope with no commit gives "HEAD vs. " followed by the
      // working anchor described for index.
      if (scopeMode != null)
      {
         final StringBuilder builder = new StringBuilder();
         if (commit != null)
         {
            builder.append(Anchor.describe(commit, scopeMode));
         }
         else
         {
            builder.append(scopeMode == ScopeMode.index ? "HEAD" : Anchor.describe(Anchor.WORKING, ScopeMode.index));
         }
         builder.append(" vs. ");
         builder.append(Anchor.describe(Anchor.WORKING, scopeMode));
         appendRangeSuffix(builder);

         description = builder.toString();
      }
      else if (commit != null && !item.isSingle())
      {
         final StringBuilder builder = new StringBuilder();
         builder.append(Anchor.describe(commit, null));
         builder.append(" vs. ");
         builder.append(Anchor.describe(item.getAnchor(), scopeMode));
         appendRangeSuffix(builder);

         description = builder.toString();
      }
      else
      {
         /** single */
         description = PathUtils.orDefault(defaultDescriptionProperty.getValue());
      }


      // The title joins the repository display name, the item name and the description through
      // TitleFormat.
      return TitleFormat.format(item.getRepoPath().getDisplayName(), contextId, description);
   }

   /**
    * Only a DiffPreviewLoader adds text; any other active view leaves the description unchanged.
    */
   private void appendRangeSuffix(final StringBuilder builder)
   {
      /** provide current location if view allows */
      final DiffLoader view = getActiveView();
      if (view instanceof DiffPreviewLoader)
      {
         ((DiffPreviewLoader)view).appendDescription(builder);
      }
   }

   @Override
   protected @NotNull ContentSource createRow(@NotNull final FileSelectionSummary item)
   {
      return new SelectionRow(item, item.getEnvironment(), settings.getDateSettings().getFormat());
   }

   /**
    * Branch is left out here and checked only by isSameItemDeep. An item that differs only in
    * branch therefore counts as equal when attach picks KEEP or RELOAD.
    */
   @Override
   protected boolean equalItems(@NotNull final FileSelectionSummary left, @NotNull final FileSelectionSummary right)
   {
      return left.getRepoPath().equals(right.getRepoPath()) && Objects.equals(left.getTarget(), right.getTarget()) && Objects.equals(left.getAnchor(), right.getAnchor()) && Objects.equals(left.getScopeMode(), right.getScopeMode()) && Objects.equals(left.getCommitAnchor(), right.getCommitAnchor());
   }

   /**
    * The right state is the right panel's left state. leftAsIndex follows the selection's index
    * scope, and selectionFocused is true while the right panel is active.
    */
   @Override
   public @NotNull DiffSides getSides()
   {
      final DiffViewModel model = getViewModel();
      final PanelState left = model.getLeftPanel().getLeftPanelState();
      final DiffPanel selectionPanel = model.getRightPanel();
      final PanelState right = selectionPanel.getLeftPanelState();
      final boolean leftAsIndex = selection.getSelectionMode() == ScopeMode.index;
      final boolean selectionFocused = model.getActivePanel() == selectionPanel;

      return new DiffSides(left, right, leftAsIndex, selectionFocused);
   }

   @Override
   protected @NotNull MenuHandler createMenuHandler()
   {
      return new SelectionMenuHandler(this);
   }

   @Override
   public Composite createControl(final Composite parent, @Nullable final PanelOptions options)
   {
      final Composite result = super.createControl(parent, options);

      getViewModel().addTakeBlockListener(selectionState);

      return result;
   }

   public void attach(final ViewBinding binding, final ModelHolder model, final TaskRunner asyncRunner)
   {
      bindEnabledState(binding);

      binding.addListener(() -> {
         final FileSelectionSummary prev = selection.getSelectionSummary();
         final FileSelectionSummary next = getSelectedItem();

         // Both items null, or equal including branch, means nothing changed.
         if ((prev == null && next == null) || (prev != null && next != null && isSameItemDeep(prev, next)))
         {
            return;
         }

         final LogGraphCache cache = repository.getNodeCache();
         // Without a loaded node cache there is no environment to compare prev against, so nothing
         // is updated.
         if (cache == null)
         {
            return;
         }

         final GitEnvironment requestContext = cache.getRepository();

         if (prev != null && !ClientRequest.matches(prev.getEnvironment(), requestContext))
         {
            /** current repository switch? -- ignore */
            return;
         }

         // An item that differs only in branch is refreshed with KEEP; any other difference,
         // including one side being null, uses RELOAD.
         updateContent(prev, prev != null && next != null && equalItems(prev, next) ? RefreshState.KEEP : RefreshState.RELOAD);
      });

      // Runs on Files changes next to the listener that initialize adds, and tracks when the
      // revert warning must show again.
      selection.addFilesListener(new NodeCacheListener(this));

      getViewModel().setModel(model.getModel());
      // Uses the parameter, not the field; the field is set only when initialize created this
      // runner.
      getViewModel().setAsyncRunner(asyncRunner);
   }

   /**
    * The log window's Changes pane, showing this panel.
    */
   public @NotNull Pane createPane(@NotNull final String id, @NotNull final PaneRegistry registry)
   {
      return new Pane(id, "Changes", registry)
      {
         @Override
         protected @NotNull Control createControl(@NotNull final Composite parent)
         {
            return CommitSelectionView.this.createControl(parent, null);
         }
      };
   }

   /**
    * Attaches the panel to the log window: it follows the commit selection, is enabled while the
    * Files panel shows a selection, and loads its diffs on its own task runner.
    */
   public void initialize(@NotNull final LogSelectionController selectionController, @NotNull final Consumer<String> outputSink, @NotNull final TableModelHolder tableModelHolder)
   {
      asyncRunner = new TaskRunner();
      attach(new ViewBinding()
      {
         @Override
         public void addListener(@NotNull final ContextListener listener)
         {
            // bindEnabledState and attach each call addListener, so both the commit selection and
            // Files picks run the enable check and the refresh check.
            selectionController.addChangeListener(listener::contextChanged);
            // A file picked in the Files view is the item the panel shows.
            selection.addFilesListener(source -> listener.contextChanged());
         }

         @Override
         public boolean isEnabled()
         {
            // bindEnabledState reads this on each context change to disable the panel when the
            // Files panel has no selection.
            return selection.getSelection() != null;
         }
      }, () -> null, asyncRunner);
   }

   /**
    * Drops the diff loads still waiting and tells the running one it is cancelled.
    */
   public void dispose()
   {
      if (asyncRunner != null)
      {
         asyncRunner.cancel();
      }
   }

   /**
    * Changed text component settings show in the diff only after it is reloaded.
    */
   @Override
   public void settingsChanged(@NotNull final Set<String> keys)
   {
      event(keys);
   }

   public LoggingInit getNextNavigator()
   {
      return new StepAction(this, 1);
   }

   public LoggingInit getPreviousNavigator()
   {
      return new StepAction(this, -1);
   }

   private boolean isSameItemDeep(@NotNull final FileSelectionSummary left, @NotNull final FileSelectionSummary right)
   {
      return equalItems(left, right) && Objects.equals(left.getBranch(), right.getBranch());
   }

   private void bindEnabledState(final ViewBinding binding)
   {
      // The listener also runs once at once, so the disabled state is right before any change
      // arrives.
      final ContextListener listener = () -> getStateHolder().setDisabled(!binding.isEnabled());
      binding.addListener(listener);
      listener.contextChanged();
   }

   private @Nullable FileEntry findItemAt(final int indexDelta)
   {
      final List<FileEntry> paths = selection.getSelectedFiles();
      // The first file must be in the selected list, which the assertion checks. Example: with
      // three files and the first at index 2, a delta of +1 gives position 3, past the last index
      // 2, so null is returned; a delta of -1 gives index 1.
      final int index = paths.indexOf(selection.getFirstFile(false));
      Assertions.isTrue(index >= 0);
      final int nextPosition = index + indexDelta;
      if (Ranges.contains(0L, nextPosition, paths.size() - 1))
      {
         return paths.get(nextPosition);
      }
      else
      {
         return null;
      }
   }

   /**
    * Stage and unstage tasks report here; one that did not complete reloads the diff, so it shows
    * the files as they are.
    */
   @Override
   public void setState(@NotNull final TaskState state)
   {
      // Only FAILED reloads; other states leave the preview as it is.
      if (state == TaskState.FAILED)
      {
         getPreview().reload();
      }
   }
}
