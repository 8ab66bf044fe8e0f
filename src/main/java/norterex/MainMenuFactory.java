/*
 * Builds the main window's menu bar, tool bars and context menus by adding action keys with
 * titles, accelerators and tool bar icons to Menu2 objects through an ActionRegistrar, and it
 * answers which actions a given context offers. The constructor runs the instance builders once
 * and keeps the finished bar, the search tool bar, a name lookup collected from the bar, and the
 * Changes menu; the getters and createDecorator hand these out later. Builders such as
 * createMainMenu, createBranchesMenu, createCommitMenu, createActionsMenu and the fill*Toolbar
 * methods are static and take the registrar or tool bar as an argument, so they work without an
 * instance. Platform.isMac, BuildFlags.isDebugEnabled, the context's pull request switch and
 * showPushToGerritInMenu decide which items appear.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class MainMenuFactory {

  /**
   * Evaluated once, when the class is initialized: a new annotated PushToGerritMenuProperty is
   * created and its value is read at that moment. Because the field is static final, later changes
   * to the property do not reach it, and whether createCommitMenu adds the Gerrit push item stays
   * fixed for the loaded class. The annotation declares the key and a default of false.
   */
  public static final boolean showPushToGerritInMenu = new @QPropDescB(key = "ui.showPushToGerritInMenu", def = false,
                                                                       desc = "Specifies whether the 'Push to Gerrit' operation should be available from " +
                                                                              "the main menu.") PushToGerritMenuProperty().getValue();

  /**
   * Registry shared by the menus built in the constructor. It is created before buildMenuBar, so
   * the bar's items, the repository popup items and the Changes items all register with this one
   * object, which getActionRegistry returns.
   */
  private final MenuActions actionRegistry;
  private final MainFrameContext context;

  private final MenuBar menuBar;
  private final Toolbar2 toolbar;
  /**
   * Resolves an action name to the title collected from the finished bar under "project";
   * getToolbarActions returns this same resolver.
   */
  private final ActionNameResolver projectNames;
  /**
   * The menu that createChangesMenu filled. Each listener set by createDecorator calls populate on
   * this one object, so every decorator shares it.
   */
  private final Menu2 changesMenu;

  /**
   * The steps run in a fixed order. context is assigned before buildMenuBar because buildMenuBar
   * asks it whether pull request integration is enabled. The registry must exist before any menu
   * registers items with it.
   */
  public MainMenuFactory(@NotNull final MainFrameContext context) {
    actionRegistry = new MenuActions();
    this.context = context;
    this.menuBar = buildMenuBar(actionRegistry);
    this.toolbar = createToolbar();
    
    // Runs after buildMenuBar returns, because it fetches its popup menu from the finished bar.
    MainMenuFactory.addRepositoriesActions(menuBar, actionRegistry);
    
    // Runs after addRepositoriesActions and before createChangesMenu, so the repository popup
    // items are already on the bar when collect walks it, while the Changes items have not been
    // added yet.
    final Map<String, String> projectNames0 = MenuNameCollector.collect(menuBar, actionRegistry, "project");
    projectNames = name -> projectNames0.get(name);
    
    // Comes last. It appends to a menu that the bar already holds, so menuBar has to be assigned
    // first.
    changesMenu = createChangesMenu(menuBar, actionRegistry);
  }

  /**
   * Builds a new set on each call. Keys go into a HashSet, so a key listed twice counts once, and
   * the caller gets an unmodifiable view, so add or remove throws UnsupportedOperationException.
   * The set lists EXIT, CHECK_FOR_UPDATES and ABOUT on every platform, even though createMainMenu
   * and createHelpMenu leave those items out on Mac.
   */
  public Set getDebugAndHelpActionIds() {
    final Set result = new HashSet();

    result.add(ConfigKeys.ABOUT);
    result.add(ConfigKeys.REGISTER);
    result.add(ConfigKeys.ALLOCATE_RAM);
    result.add(ConfigKeys.CREATE_PERIODICAL_THREAD_DUMPS);
    result.add(ConfigKeys.CREATE_HEAP_DUMP);
    result.add(ConfigKeys.START_TRACING_REFRESHING);
    result.add(ConfigKeys.START_ENDLESS_COMMAND);
    result.add(ConfigKeys.LOG_OPEN_REPOSITORIES);
    result.add(ConfigKeys.LOG_FILE_MONITOR_EVENTS);
    result.add(ConfigKeys.LOG_FILE_MONITOR_STATE);
    result.add(ConfigKeys.RUN_GC);
    result.add(ConfigKeys.THROW_VISIBLE_EXCEPTION);
    result.add(ConfigKeys.THROW_SILENT_EXCEPTION);
    result.add(ConfigKeys.OPEN_WORKING_TREE);
    result.add(ConfigKeys.OPEN_ROOT_LOG);
    result.add(ConfigKeys.SHOW_LOG_WINDOW);
    result.add(ConfigKeys.OPEN_DEBUG_CONSOLE);
    result.add(ConfigKeys.EXIT);
    result.add(ConfigKeys.CHECK_FOR_UPDATES);
    result.add(ConfigKeys.SHOW_WELCOME_PAGE);
    result.add(ConfigKeys.PREFERENCES);
    
    return Collections.unmodifiableSet(result);
  }

  @NotNull
  public MenuActions getActionRegistry() {
    return this.actionRegistry;
  }

  @NotNull
  public MenuBar getMenuBar() {
    return this.menuBar;
  }

  @NotNull
  public ActionNameResolver getProjectNames() {
    return this.projectNames;
  }

  @NotNull
  public Toolbar2 getToolbar() {
    return this.toolbar;
  }

  /**
   * The commit the window selects, which the commit actions act on.
   */
  @NotNull
  public CommitSelection getCommitSelection() {
    // Nothing is cached here. Each call asks the context again, so the result follows whatever
    // selection the context holds at that moment.
    return context.getCommitSelection();
  }

  /**
   * The titles of the actions a project tool bar can show, by action id.
   */
  @NotNull
  public ActionNameResolver getToolbarActions() {
    // Returns the same resolver as getProjectNames, so tool bar titles are the names collected
    // from the menu bar in the constructor.
    return this.projectNames;
  }

  /**
   * The project tool bar as it is by default.
   */
  @NotNull
  public Toolbar2 getToolbarLayout() {
    // Builds a fresh tool bar on each call, so callers may change it without touching the one
    // getToolbar returns. With skipLogWindow false and showCommit true, the result is Pull,
    // Synchronize, Push, a separator and Commit, followed by the stage, discard, stash, log and
    // blame, Git-Flow and merge or rebase groups.
    final Toolbar2 layout = new Toolbar2();
    fillDefaultToolbar(false, true, layout);
    return layout;
  }
  
  /**
   * The filter tool bar is built once per call and shared by every run of the returned builder.
   * Each run installs it and sets a listener. On each menu request, that listener populates the
   * shared changesMenu through a new ChangesMenuRequest that holds this factory, the ref and the
   * context passed in here; that parameter shadows the context field.
   */
  public ContentBuilder createDecorator(final ActionContext context) {
    final Toolbar2 filterToolBar = new Toolbar2();
    // RELOAD and SWAP_SIDES are the first two items that createChangesMenu adds to the Changes
    // menu, so the same actions appear both on this bar and in that menu.
    filterToolBar.addAction(ConfigKeys.RELOAD);
    filterToolBar.addAction(ConfigKeys.SWAP_SIDES);
    filterToolBar.addSeparator(false);
    ChangesToolbar.addItems(filterToolBar);
    
    return builder -> {
      filterToolBar.install(builder, context);
      
      builder.setMenuRequestListener((MenuRequestListener) ref ->
        this.changesMenu.populate(new ChangesMenuRequest(this, ref, context))
      );
    };
  }
  
  /**
   * Asks the context for each key and gathers the answers in a HashSet. An action returned for two
   * keys collapses to one entry, and every null answer collapses into a single null entry. The
   * result is a new, modifiable set on each call.
   */
  public Collection collectEnabledActions(final ActionContext context) {
    final Set result = new HashSet();
    
    result.add(context.getAction(ConfigKeys.ADD_BRANCH));
    result.add(context.getAction(ConfigKeys.ADD_TAG));
    result.add(context.getAction(ConfigKeys.COPY_ID));
    result.add(context.getAction(ConfigKeys.COPY_MESSAGE));
    
    // No menu item here uses SET_UPSTREAM; createCommitMenu only defines it with a title through
    // defineAction. It is still looked up here like the others.
    result.add(context.getAction(ConfigKeys.SET_UPSTREAM));
    result.add(context.getAction(ConfigKeys.SAVE_STASH));
    result.add(context.getAction(ConfigKeys.START_FEATURE));
    result.add(context.getAction(ConfigKeys.START_HOTFIX));
    result.add(context.getAction(ConfigKeys.UNDO_LAST_COMMIT));
    result.add(context.getAction(ConfigKeys.UNDO_LAST_COMMIT_ADVANCED));
    result.add(context.getAction(ConfigKeys.APPLY_STASH));
    result.add(context.getAction(ConfigKeys.CHECKOUT));
    result.add(context.getAction(ConfigKeys.INTEGRATE_DEVELOP));
    result.add(context.getAction(ConfigKeys.FINISH_FEATURE));
    result.add(context.getAction(ConfigKeys.FINISH_HOTFIX));
    result.add(context.getAction(ConfigKeys.FINISH_RELEASE));
    result.add(context.getAction(ConfigKeys.MERGE));
    result.add(context.getAction(ConfigKeys.REBASE));
    result.add(context.getAction(ConfigKeys.PUSH));
    result.add(context.getAction(ConfigKeys.PUSH_TO));
    // Requested even when showPushToGerritInMenu kept the item out of createCommitMenu's menu. If
    // the context answers null for it, the removal below drops that null.
    result.add(context.getAction(ConfigKeys.PUSH_TO_GERRIT));
    result.add(context.getAction(ConfigKeys.CREATE_PULL_REQUEST));
    result.add(context.getAction(ConfigKeys.LOG_SELECTION));
    result.add(context.getAction(ConfigKeys.RENAME_BRANCH));
    result.add(context.getAction(ConfigKeys.DELETE_BRANCH));
    result.add(context.getAction(ConfigKeys.RESET_BRANCH));
    result.add(context.getAction(ConfigKeys.CHANGE_TRACKED_BRANCH));
    result.add(context.getAction(ConfigKeys.SHOW_BRANCH_DETAILS));
    
    result.add(context.getAction(ConfigKeys.PULL));
    result.add(context.getAction(ConfigKeys.FETCH_MORE));
    result.add(context.getAction(ConfigKeys.RENAME_REMOTE));
    result.add(context.getAction(ConfigKeys.REMOVE_REMOTE));
    result.add(context.getAction(ConfigKeys.DROP_STASH));
    result.add(context.getAction(ConfigKeys.RENAME_STASH));
    result.add(context.getAction(ConfigKeys.REMOTE_PROPERTIES));
    result.add(context.getAction(ConfigKeys.PRUNE_REMOTE_BRANCHES));

    // A single remove is enough, because the HashSet holds at most one null however many keys had
    // no action. Without this step, callers would meet a null element.
    result.remove(null);
    
    return result;
  }
  
  public ActionSource createActionSource(final ActionContext context) {
    // Creates a new MainActionSource on each call, tied to this factory and the given context.
    return new MainActionSource(this, context);
  }

  /**
   * Works the same way as collectEnabledActions, but for commit actions: duplicates collapse, the
   * one null entry is removed, and a new modifiable set is returned. It asks for
   * EDIT_COMMIT_MESSAGE and EDIT_AUTHOR even though buildMenuBar calls createActionsMenu with
   * inCommitsView false, so the main bar has no items for them.
   */
  public Collection collectProjectActions(final ActionContext context) {
    final Set result = new HashSet();
    
    result.add(context.getAction(ConfigKeys.LOG_SELECTION));
    result.add(context.getAction(ConfigKeys.EDIT_COMMIT_MESSAGE));
    result.add(context.getAction(ConfigKeys.EDIT_AUTHOR));
    result.add(context.getAction(ConfigKeys.SQUASH_COMMITS));
    result.add(context.getAction(ConfigKeys.ADD_BRANCH));
    result.add(context.getAction(ConfigKeys.ADD_TAG));
    result.add(context.getAction(ConfigKeys.CHECKOUT));
    result.add(context.getAction(ConfigKeys.MERGE));
    result.add(context.getAction(ConfigKeys.CHERRY_PICK));
    result.add(context.getAction(ConfigKeys.REVERT));
    result.add(context.getAction(ConfigKeys.REBASE));
    result.add(context.getAction(ConfigKeys.PUSH_COMMITS));
    result.add(context.getAction(ConfigKeys.UNDO_LAST_COMMIT));
    result.add(context.getAction(ConfigKeys.UNDO_LAST_COMMIT_ADVANCED));
    result.add(context.getAction(ConfigKeys.COPY_MESSAGE));
    result.add(context.getAction(ConfigKeys.COPY_ID));

    result.remove(null);
    
    return result;
  }
  
  /**
   * Holds only SEARCH. The constructor builds it once and getToolbar hands out this same instance,
   * unlike getToolbarLayout, which builds a new tool bar each time.
   */
  private Toolbar2 createToolbar() {
    final Toolbar2 result = new Toolbar2();
    
    result.addAction(ConfigKeys.SEARCH);
    
    return result;
  }
  
  /**
   * Menus appear in the order they are added. The pull request menu sits between the tools and
   * window menus only when the context enables the integration. The debug menu ends the bar only
   * when BuildFlags.isDebugEnabled is true. This is an instance method because it reads the
   * context field.
   */
  private MenuBar buildMenuBar(final ActionRegistrar actions) {
    final MenuBar result = new MenuBar();
    
    result.addMenu(createMainMenu(actions, false));
    result.addMenu(createViewFilesMenu(actions));
    result.addMenu(createShowFilesMenu(actions));

    result.addMenu(createCommitMenu(actions));
    
    result.addMenu(createBranchesMenu(actions));

    result.addMenu(createActionsMenu(actions, false));
    result.addMenu(createFileMenu(actions, false));

    result.addMenu(createToolsMenu());
    
    if (context.isPullRequestIntegrationEnabled()) {
      result.addMenu(createPullRequestMenu(actions));
    }

    result.addMenu(createWindowMenu(actions));
    result.addMenu(createHelpMenu(actions));
    // only where the registry binds its items
    if (BuildFlags.isDebugEnabled()) {
      result.addMenu(createDebugMenu(actions));
    }
    
    // complete() runs after the last addMenu and before the two static helpers. Those helpers then
    // find their menus through getMenu by the titles "Repositories" and "Branches" and append to
    // them.
    result.complete();
    
    MainMenuFactory.addRepositoriesMenu(result, actions);
    MainMenuFactory.addBranchSortMenu(result, actions);
    
    return result;
  }

  /**
   * Built only when isPullRequestIntegrationEnabled is true. CREATE_PULL_REQUEST is also among the
   * keys collectEnabledActions asks for, whether or not this menu exists.
   */
  private Menu2 createPullRequestMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.pullRequests());

    result.addItem(ConfigKeys.CREATE_PULL_REQUEST, Messages.ellipsis("Create Pull Request"), actions);
    result.addSeparator();
    result.addItem(ConfigKeys.SYNC_PULL_REQUESTS, "Sync", actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.CONFIGURE_PULL_REQUESTS, Messages.ellipsis("Configure"), actions);
    result.addItem(ConfigKeys.DUMP_PULL_REQUEST_DATABASE, "Dump Database", actions);
    
    return result;
  }
  
  /**
   * Builds the first menu of the bar. On Mac, New Window is added here; elsewhere createWindowMenu
   * adds it, so each platform gets it in exactly one menu. Exit is added only off Mac.
   */
  public static Menu2 createMainMenu(final ActionRegistrar actions, final boolean forMac) {
    final Menu2 result = new Menu2(MenuTitles.repository());
    
    result.addItem(ConfigKeys.OPEN_WORKING_TREE, "Open Working Tree", actions);
    result.addItem(ConfigKeys.OPEN_ROOT_LOG, "Open Root Log", actions);

    result.addSeparator();

    // ADD_REPOSITORY and CLONE share key 79. ADD_REPOSITORY uses KeyCodes.MOD1 alone, while CLONE
    // also sets bit 0x20000, so the two accelerators differ only in that bit.
    result.addItem(ConfigKeys.ADD_REPOSITORY, AddRepositoryTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 79);
    result.addItem(ConfigKeys.ADD_GROUP, Messages.ellipsis("Add Group"), actions);
    result.addItem(ConfigKeys.CLONE, CloneTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 79);
    result.addItem(ConfigKeys.SEARCH_REPOSITORIES, Messages.ellipsis("Search for Repositories"), actions);
    if (Platform.isMac()) {
      MainMenuFactory.addNewWindowItem(result, actions);
    }

    result.addItem(ConfigKeys.CLOSE_WINDOW, "Close", actions)
      .setAccelerator(ViewMenuSupport.CLOSE_MODIFIERS, ViewMenuSupport.CLOSE_KEY);

    result.addSeparator();
    result.addItem(ConfigKeys.ADD_WORKTREE, Messages.ellipsis("Add Worktree"), actions);
    result.addItem(ConfigKeys.REMOVE_WORKTREE, Messages.ellipsis("Remove Worktree"), actions);
    result.addItem(ConfigKeys.PRUNE_WORKTREES, Messages.ellipsis("Prune Obsolete Worktrees"), actions);

    result.addSeparator();
    // Modifier 65536 is 0x10000, the same bit that other accelerators here OR into MOD1. Settings
    // pairs it with key 13, and Exit pairs it with key 88.
    result.addItem(ConfigKeys.SETTINGS, Messages.ellipsis("Settings"), actions)
      .setAccelerator(65536, 13);

    result.addSubmenu(createGitConfigMenu(actions));

    if (!Platform.isMac()) {
      result.addSeparator();
      result.addItem(ConfigKeys.EXIT, MenuTitles.exit(), actions)
        .setAccelerator(65536, 88);
    }
    
    return result;
  }

  /**
   * Adds one item to the menu the bar returns for "Repositories". buildMenuBar calls this after
   * complete().
   */
  public static void addRepositoriesMenu(final MenuBar menuBar, final ActionRegistrar actions) {
    final Menu2 repositories = menuBar.getMenu("Repositories");
    
    repositories.addItem(ConfigKeys.SELECT_OBSOLETE_REPOSITORIES, "Select Obsolete Repositories", actions);
  }
  
  /**
   * Appends the sort choices, the remote branch display options and the grouping options to the
   * menu found under "Branches". The last two titles begin with two spaces, so they show indented
   * under the GROUP_REFS_BY_PATH entry.
   */
  public static void addBranchSortMenu(final MenuBar menuBar, final ActionRegistrar actions) {
    final Menu2 branches = menuBar.getMenu("Branches");
    
    branches.addItem(ConfigKeys.SORT_REFS_BY_NAME, "Sort Refs by Name", actions);
    branches.addItem(ConfigKeys.SORT_REFS_BY_NAME_NUMBERS_REVERSED, "Sort Refs by Name (Numbers Reversed)", actions);
    branches.addItem(ConfigKeys.SORT_REFS_BY_COMMIT_TIME, "Sort Refs by Commit Time", actions);

    branches.addItem(ConfigKeys.SHOW_REMOTE_BRANCHES_IN_GIT_FLOW_SECTIONS, "Show remote branches in their Git-Flow sections", actions);

    branches.addItem(ConfigKeys.SHOW_REMOTE_TRACKED_BRANCHES, "Show remote, tracked branches", actions);
    
    branches.addItem(ConfigKeys.GROUP_REFS_BY_PATH, "Group tags and branches by path-like name (foo/bar)", actions);
    branches.addItem(ConfigKeys.GROUP_EXCEPT_SINGLE_REFS, "  Except for single refs", actions);
    branches.addItem(ConfigKeys.SHOW_GROUPS_FIRST, "  Show groups first", actions);
  }

  /**
   * Fills the popup menu the bar returns through getPopupMenu for "Repositories", not the menu
   * that addRepositoriesMenu uses. Its six keys are the six that getRepositoriesActionIds returns,
   * so the two lists change together.
   */
  public static void addRepositoriesActions(final MenuBar menuBar, final ActionRegistrar actions) {
    final Menu2 repositories = menuBar.getPopupMenu("Repositories");

    repositories.addItem(ConfigKeys.CLOSE_REPOSITORY, "Close", actions);
    repositories.addItem(ConfigKeys.TOGGLE_FAVORITE, "Toggle Favorite", actions);
    repositories.addItem(ConfigKeys.OPEN_REPOSITORY, "Open Repository", actions);
    repositories.addItem(ConfigKeys.OPEN_REPOSITORY_IN_NEW_WINDOW, "Open Repository in New Window", actions);
    // Remove takes KeyCodes.DEL with no modifier (0), the same bare key that DELETE gets in
    // createBranchesMenu. Rename takes key 16777227 with no modifier, as do RENAME_FILE,
    // RENAME_STASH, RENAME_REMOTE, RENAME_BRANCH and EDIT_COMMIT_MESSAGE.
    repositories.addItem(ConfigKeys.REMOVE_REPOSITORY, Messages.ellipsis("Remove"), actions)
      .setAccelerator(0, KeyCodes.DEL);
    repositories.addItem(ConfigKeys.RENAME_REPOSITORY, Messages.ellipsis("Rename"), actions)
      .setAccelerator(0, 16777227);
  }

  /**
   * Builds a new unmodifiable set on each call from a fixed array of six keys, the same six that
   * addRepositoriesActions adds. Because the keys pass through a HashSet, iteration order is not
   * the array order.
   */
  public static Set getRepositoriesActionIds() {
    return Collections.unmodifiableSet(new HashSet(Arrays.asList(new ActionKey[] {
      ConfigKeys.CLOSE_REPOSITORY,
      ConfigKeys.TOGGLE_FAVORITE,
      ConfigKeys.OPEN_REPOSITORY,
      ConfigKeys.OPEN_REPOSITORY_IN_NEW_WINDOW,
      ConfigKeys.REMOVE_REPOSITORY,
      ConfigKeys.RENAME_REPOSITORY
    })));
  }

  /**
   * clear() runs first, so calling this again on the same tool bar rebuilds it rather than
   * appending. skipLogWindow drops SHOW_LOG_WINDOW, and showCommit adds a separator and COMMIT
   * after Push. For example, skipLogWindow true with showCommit false gives Pull, Synchronize and
   * Push, then the stage group, and BLAME directly after the following separator. Each key placed
   * here has a setToolbarInfo call in one of this class's menu builders.
   */
  public static void fillDefaultToolbar(final boolean skipLogWindow, final boolean showCommit, final Toolbar2 toolbar) {
    toolbar.clear();
    toolbar.addAction(ConfigKeys.PULL);
    toolbar.addAction(ConfigKeys.SYNCHRONIZE);
    toolbar.addAction(ConfigKeys.PUSH);
    if (showCommit) {
      toolbar.addSeparator(false);
      toolbar.addAction(ConfigKeys.COMMIT);
    }
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.STAGE);
    toolbar.addAction(ConfigKeys.INDEX_EDITOR);
    toolbar.addAction(ConfigKeys.UNSTAGE);
    toolbar.addSeparator(false);
    toolbar.addAction(ConfigKeys.DISCARD);
    toolbar.addSeparator(false);
    toolbar.addAction(ConfigKeys.SAVE_STASH);
    toolbar.addAction(ConfigKeys.APPLY_STASH);
    toolbar.addSeparator(true);
    if (!skipLogWindow) {
      toolbar.addAction(ConfigKeys.SHOW_LOG_WINDOW);
    }
    toolbar.addAction(ConfigKeys.BLAME);
    toolbar.addAction(ConfigKeys.INVESTIGATE);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.GIT_FLOW);
    toolbar.addSeparator(false);
    toolbar.addAction(ConfigKeys.MERGE);
    toolbar.addAction(ConfigKeys.REBASE);
  }

  /**
   * Appends without clearing first. On a tool bar that already holds items, this set is added
   * after them, and calling it twice on one bar doubles every entry.
   */
  public static void fillReviewToolbar(final Toolbar2 toolbar) {
    toolbar.addAction(ConfigKeys.PULL);
    toolbar.addAction(ConfigKeys.PUSH);
    toolbar.addSeparator(false);
    toolbar.addAction(ConfigKeys.MERGE);
    toolbar.addAction(ConfigKeys.REBASE);
    toolbar.addAction(ConfigKeys.COMMIT);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.RESOLVE);
    toolbar.addAction(ConfigKeys.REMOVE);
    toolbar.addSeparator(false);
    toolbar.addAction(ConfigKeys.DISCARD);
    toolbar.addAction(ConfigKeys.DELETE);
    toolbar.addSeparator(false);
    toolbar.addAction(ConfigKeys.SAVE_STASH);
    toolbar.addAction(ConfigKeys.APPLY_STASH);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.LOG_SELECTION);
    toolbar.addAction(ConfigKeys.BLAME);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.MAIN_PERSPECTIVE);
    toolbar.addAction(ConfigKeys.REVIEW_PERSPECTIVE);
  }

  /**
   * Appends in the same way as fillReviewToolbar. Both end with MAIN_PERSPECTIVE and
   * REVIEW_PERSPECTIVE, which createWindowMenu gives tool bar icons and titles.
   */
  public static void fillLogToolbar(final Toolbar2 toolbar) {
    toolbar.addAction(ConfigKeys.CHECKOUT);
    toolbar.addAction(ConfigKeys.DELETE_BRANCH);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.MERGE);
    toolbar.addAction(ConfigKeys.CHERRY_PICK);
    toolbar.addAction(ConfigKeys.REVERT);
    toolbar.addAction(ConfigKeys.REBASE);
    toolbar.addAction(ConfigKeys.UNDO_LAST_COMMIT);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.ADD_TAG);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.BLAME);
    toolbar.addSeparator(true);
    toolbar.addAction(ConfigKeys.MAIN_PERSPECTIVE);
    toolbar.addAction(ConfigKeys.REVIEW_PERSPECTIVE);
  }
  
  /**
   * Holds filtering, selection, copying, search and customizing, plus Preferences off Mac only.
   * buildMenuBar adds it second.
   */
  private Menu2 createViewFilesMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.edit());

    result.addItem(ConfigKeys.FILTER_FILES, "Filter Files", actions)
      .setAccelerator(KeyCodes.MOD1, 70);

    result.addSeparator();
    // Select All has two accelerators on key 65: MOD1 with bit 0x20000, and MOD1 with bit 0x10000.
    result.addItem(ConfigKeys.SELECT_ALL, SelectionTexts.selectAllTitle(), actions)
      .setAccelerators(KeyCodes.MOD1 | 0x20000, 65, KeyCodes.MOD1 | 0x10000, 65);
    result.addItem(ConfigKeys.SELECT_NONE, SelectionTexts.selectNoneTitle(), actions);
    result.addItem(ConfigKeys.SELECT_REPOSITORY_ROOT, "Select Repository Root", actions);
    
    result.addSeparator();

    result.addItem(ConfigKeys.COPY_NAME, "Copy Name", actions);
    // Copy Path has two accelerators: modifier 65536 with key 16777225, and modifier 0x440000
    // (0x400000 | 0x40000) with key 67.
    result.addItem(ConfigKeys.COPY_PATH, "Copy Path", actions)
      .setAccelerators(65536, 16777225, 0x440000, 67);
    // addItem returns the new item, which CopyRelativePathSupport.configure receives directly, so
    // the item is configured before the next item is added.
    CopyRelativePathSupport.configure(result.addItem(ConfigKeys.COPY_RELATIVE_PATH, "Copy Relative Path", actions));
    result.addItem(ConfigKeys.COPY_MESSAGE, "Copy Message", actions);
    result.addItem(ConfigKeys.COPY_ID, "Copy ID", actions);
    
    result.addSeparator();
    SearchItem.add(ConfigKeys.SEARCH, result, actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.CUSTOMIZE, Messages.ellipsis("Customize"), actions);
    
    if (!Platform.isMac()) {
      result.addItem(ConfigKeys.PREFERENCES, PreferencesTexts.title(), actions)
        .setAccelerator(KeyCodes.MOD1, 44);
    }
    
    return result;
  }
  
  /**
   * The file filters use MOD1 with keys 48 to 55 in menu order: Files from Subdirectories takes
   * 48, Show Unchanged Files 49, and so on up to Show Files From Submodules at 55. A new filter
   * needs a key outside that run to avoid a clash within this menu.
   */
  private Menu2 createShowFilesMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.view());

    DiffViewItems.addViewModeItems(result, actions);
    
    result.addSeparator();
    // REFRESH uses key 16777230 with no modifier. RELOAD in createChangesMenu uses the same key
    // with modifier 131072 (0x20000), so only that bit tells the two apart.
    result.addItem(ConfigKeys.REFRESH, "Refresh", actions)
      .setAccelerator(0, 16777230)
      .setToolbarInfo(ActionIcons.refresh(), "Refresh", "Refresh local state.");
    result.addItem(ConfigKeys.SHOW_TOOLBAR, "Show Toolbar", actions);

    result.addSeparator();
    result.addItem(ConfigKeys.SEPARATE_WORKING_TREE_AND_INDEX, "Separate Working Tree and Index", actions)
      .setIconAndTooltip(ActionIcons.separateIndex(), "If selected and Index as well as Working Tree changes are available, show them separately.");
    result.addItem(ConfigKeys.FILES_FROM_SUBDIRECTORIES, "Files from Subdirectories", actions)
      .setAccelerator(KeyCodes.MOD1, 48)
      .setIconAndTooltip(ActionIcons.subdirectories(), "If selected, files from subdirectories are shown.");
    
    result.addSeparator();
    result.addItem(ConfigKeys.SHOW_UNCHANGED_FILES, "Show Unchanged Files", actions)
      .setAccelerator(KeyCodes.MOD1, 49)
      .setIconAndTooltip(ActionIcons.unchangedFiles(), "If selected, unchanged files will be shown.");
    result.addItem(ConfigKeys.SHOW_UNVERSIONED_FILES, "Show Unversioned Files", actions)
      .setAccelerator(KeyCodes.MOD1, 50)
      .setIconAndTooltip(ActionIcons.unversionedFiles(), "If selected, not yet version controlled files will be shown.");
    result.addItem(ConfigKeys.SHOW_IGNORED_FILES, "Show Ignored Files", actions)
      .setAccelerator(KeyCodes.MOD1, 51)
      .setIconAndTooltip(ActionIcons.ignoredFiles(), "If selected, ignored files will be shown.");
    result.addItem(ConfigKeys.SHOW_ASSUME_UNCHANGED_FILES, "Show Assume-Unchanged Files", actions)
      .setAccelerator(KeyCodes.MOD1, 52)
      .setIconAndTooltip(ActionIcons.assumeUnchangedFiles(), "If selected, files having the 'assume-unchanged' flag will be shown.");
    result.addItem(ConfigKeys.SHOW_SKIPPED_FILES, "Show Skipped Files", actions)
      .setAccelerator(KeyCodes.MOD1, 53)
      .setIconAndTooltip(ActionIcons.skippedFiles(), "If selected, skipped files will be shown.");
    result.addItem(ConfigKeys.SHOW_RENAME_SOURCE_FILES, "Show Rename Source Files", actions)
      .setAccelerator(KeyCodes.MOD1, 54)
      .setIconAndTooltip(ActionIcons.renameSourceFiles(), "If selected, removed/missing source files of detected renames will be shown.");
    result.addItem(ConfigKeys.SHOW_FILES_FROM_SUBMODULES, "Show Files From Submodules", actions)
      .setAccelerator(KeyCodes.MOD1, 55)
      .setIconAndTooltip(ActionIcons.submoduleFiles(), "If selected, files from submodules will be shown.");
    
    // ViewMenuSupport adds its items last, after the file filters.
    ViewMenuSupport.addViewItems(result, actions);
    
    return result;
  }
  
  /**
   * Unlike the other builders, this one creates no Menu2. It takes the menu that menuBar.getMenu
   * returns for "Changes" and appends to it, so it runs only after buildMenuBar. The constructor
   * keeps the result in changesMenu for createDecorator's listener.
   */
  private Menu2 createChangesMenu(final MenuBar menuBar, final ActionRegistrar actions) {
    final Menu2 result = menuBar.getMenu("Changes");
    
    result.addItem(ConfigKeys.RELOAD, "Reload", actions)
      .setAccelerator(131072, 16777230)
      .setIconAndTooltip(ChangesIcons.reload(), "Reload the previewed file contents.");
    result.addItem(ConfigKeys.SWAP_SIDES, CompareTexts.swapTitle(), actions)
      .setIconAndTooltip(ChangesIcons.swap(), CompareTexts.swapTooltip());
    
    result.addSeparator();
    // Both compare mode items take their titles from CompareMode constants, so the menu text
    // follows those constants. AUTOMATIC_COMPARE_MODE has a literal title instead.
    result.addItem(ConfigKeys.SHOW_INDEX_CHANGES, CompareMode.INDEX_HEAD.getTitle(), actions)
      .setIconAndTooltip(ActionIcons.indexChanges(), "Show changes between index (staged state) and HEAD (repository state).");
    result.addItem(ConfigKeys.SHOW_WORKING_TREE_CHANGES, CompareMode.WORKING_TREE_INDEX.getTitle(), actions)
      .setIconAndTooltip(ActionIcons.unversionedFiles(), "Show changes between local file (working tree) and Index (staged state).");
    result.addItem(ConfigKeys.AUTOMATIC_COMPARE_MODE, "Automatic", actions);
    
    result.addSeparator();
    DiffViewItems.addWhitespaceItems(result, actions);

    result.addSeparator();
    DiffViewItems.addNavigationItems(result, actions);
    
    result.addSeparator();
    ChangesMenuItems.addTextOptions(result, actions);
    
    return result;
  }
  
  /**
   * Holds no items, only the "tools" group marker, so it needs no registrar.
   */
  private Menu2 createToolsMenu() {
    final Menu2 result = new Menu2(MenuTitles.tools());
    
    result.addGroupMarker("tools");
    
    return result;
  }

  /**
   * Off Mac only, New Window is added here, which mirrors createMainMenu. SHOW_LOG_WINDOW uses
   * MOD1|0x20000 on key 78, while addNewWindowItem uses plain MOD1 on the same key.
   */
  private Menu2 createWindowMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.window());

    if (!Platform.isMac()) {
      addNewWindowItem(result, actions);
    }
    
    result.addItem(ConfigKeys.SHOW_LOG_WINDOW, "Show Log Window", actions)
      .setToolbarInfo(ActionIcons.log(), "Log", ViewTexts.logWindowTooltip())
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 78);

    ViewMenuSupport.addWindowItems(result, actions);

    // Each configure call receives the item that addItem just returned, in the same way as Copy
    // Relative Path in createViewFilesMenu.
    MaximizeViewSupport.configure(result.addItem(ConfigKeys.MAXIMIZE_VIEW, "Maximize View", actions));
    HideViewSupport.configure(result.addItem(ConfigKeys.HIDE_VIEW, "Hide View", actions));

    result.addSeparator();
    // The seven view items use keys 49 to 55 in order, each under both ViewShortcuts.PRIMARY and
    // ViewShortcuts.SECONDARY: Repositories takes 49, Branches 50, and so on up to the search view
    // at 55.
    result.addItem(ConfigKeys.SHOW_REPOSITORIES_VIEW, "Repositories", actions)
      .setAccelerators(ViewShortcuts.PRIMARY, 49, ViewShortcuts.SECONDARY, 49);
    result.addItem(ConfigKeys.SHOW_BRANCHES_VIEW, "Branches", actions)
      .setAccelerators(ViewShortcuts.PRIMARY, 50, ViewShortcuts.SECONDARY, 50);
    result.addItem(ConfigKeys.SHOW_FILES_VIEW, "Files", actions)
      .setAccelerators(ViewShortcuts.PRIMARY, 51, ViewShortcuts.SECONDARY, 51);
    result.addItem(ConfigKeys.SHOW_CHANGES_VIEW, "Changes", actions)
      .setAccelerators(ViewShortcuts.PRIMARY, 52, ViewShortcuts.SECONDARY, 52);
    result.addItem(ConfigKeys.SHOW_JOURNAL_VIEW, "Journal", actions)
      .setAccelerators(ViewShortcuts.PRIMARY, 53, ViewShortcuts.SECONDARY, 53);
    result.addItem(ConfigKeys.SHOW_OUTPUT_VIEW, MenuTitles.outputView(), actions)
      .setAccelerators(ViewShortcuts.PRIMARY, 54, ViewShortcuts.SECONDARY, 54);
    result.addItem(ConfigKeys.SHOW_SEARCH_VIEW, MenuTitles.searchView(), actions)
      .setAccelerators(ViewShortcuts.PRIMARY, 55, ViewShortcuts.SECONDARY, 55);

    result.addSeparator();
    // The first modifier is written as a sum: 326680 + 1000 = 327680 (0x50000), the value REVERT
    // uses. The second is 65536 + 131072 = 196608 (0x30000), the value FETCH and PUSH_TO use. Main
    // takes key 49 and Review takes key 50 under both modifiers.
    result.addItem(ConfigKeys.MAIN_PERSPECTIVE, "Main Perspective", actions)
      .setAccelerators(326680 + 1000, 49, 65536 + 131072, 49)
      .setToolbarInfo(ActionIcons.mainPerspective(), "Main", "Switch to the Main perspective.");
    result.addItem(ConfigKeys.REVIEW_PERSPECTIVE, "Review Perspective", actions)
      .setAccelerators(326680 + 1000, 50, 65536 + 131072, 50)
      .setToolbarInfo(ActionIcons.reviewPerspective(), "Review", "Switch to the Review perspective.");
    
    result.addSeparator();
    result.addGroupMarker("windows");
    
    return result;
  }
  
  /**
   * Public and static so that createMainMenu (on Mac) and createWindowMenu (elsewhere) add the
   * same item with the same MOD1 accelerator on key 78.
   */
  public static void addNewWindowItem(final Menu2 menu, final ActionRegistrar actions) {
    menu.addItem(ConfigKeys.NEW_WINDOW, "New Window", actions)
      .setAccelerator(KeyCodes.MOD1, 78);
  }

  /**
   * Related actions share a key and differ in modifier bits. STAGE, UNSTAGE and INDEX_EDITOR sit
   * on key 84 with MOD1, MOD1|0x20000 and MOD1|0x10000. UNDO_LAST_COMMIT,
   * UNDO_LAST_COMMIT_ADVANCED and MODIFY_COMMIT sit on key 82 with the same three modifiers.
   * COMMIT and USE_MESSAGE_FOR_COMMIT share key 75, and SAVE_STASH and APPLY_STASH share key 83,
   * each pair differing by 0x20000.
   */
  public static Menu2 createBranchesMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.local());
    
    result.addItem(ConfigKeys.STAGE, StageTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 84)
      .setToolbarInfo(ActionIcons.stage(), StageTexts.toolbarTitle(), StageTexts.tooltip());
    result.addItem(ConfigKeys.UNSTAGE, UnstageTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 84)
      .setToolbarInfo(ActionIcons.unstage(), UnstageTexts.toolbarTitle(), UnstageTexts.tooltip());
    result.addItem(ConfigKeys.INDEX_EDITOR, "Index Editor", actions)
      .setAccelerator(KeyCodes.MOD1 | 0x10000, 84)
      .setToolbarInfo(ActionIcons.indexEditor(), "Index Editor", "Edit the Index state of the selected file, e.g. to decide which lines should be staged.");
    result.addItem(ConfigKeys.RESOLVE, ResolveTexts.title(), actions)
      .setToolbarInfo(ActionIcons.resolve(), ResolveTexts.toolbarTitle(), ResolveTexts.tooltip());
    result.addItem(ConfigKeys.IGNORE, IgnoreTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 73)
      .setToolbarInfo(ActionIcons.ignore(), IgnoreTexts.toolbarTitle(), IgnoreTexts.tooltip());
    result.addItem(ConfigKeys.EDIT_IGNORE_FILE, Messages.ellipsis("Edit Ignore File"), actions);
    result.addItem(ConfigKeys.RENAME_FILE, Messages.ellipsis("Rename"), actions)
      .setAccelerator(0, 16777227);
    result.addItem(ConfigKeys.TOGGLE_ASSUME_UNCHANGED, "Toggle 'Assume Unchanged'", actions);
    result.addItem(ConfigKeys.TOGGLE_SKIP_WORKTREE, "Toggle 'Skip Worktree'", actions);
    result.addItem(ConfigKeys.APPLY_PATCH, PatchTexts.applyTitle(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 86);
    
    result.addSeparator();
    result.addItem(ConfigKeys.COMMIT, Icons.commitTitle(), actions)
      .setAccelerator(KeyCodes.MOD1, 75)
      .setToolbarInfo(ActionIcons.commit(), Icons.commitToolbarTitle(), Icons.commitTooltip());
    result.addItem(ConfigKeys.USE_MESSAGE_FOR_COMMIT, "Use Message for Commit", actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 75);
    
    result.addSeparator();
    result.addItem(ConfigKeys.UNDO_LAST_COMMIT, UndoCommitTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 82)
      .setToolbarInfo(ActionIcons.undoCommit(), UndoCommitTexts.toolbarTitle(), UndoCommitTexts.tooltip());
    result.addItem(ConfigKeys.UNDO_LAST_COMMIT_ADVANCED, UndoCommitTexts.advancedTitle(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 82)
      .setToolbarInfo(ActionIcons.undoCommit(), UndoCommitTexts.advancedToolbarTitle(), UndoCommitTexts.advancedTooltip());
    result.addItem(ConfigKeys.MODIFY_COMMIT, ModifyCommitTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x10000, 82);
    
    result.addSeparator();
    // The LFS submenu is built fresh here and placed between the commit-undo group and the discard
    // group.
    result.addSubmenu(MainMenuFactory.createLfsMenu(actions));
    result.addSeparator();
    result.addItem(ConfigKeys.DISCARD, DiscardTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 90)
      .setToolbarInfo(ActionIcons.discard(), DiscardTexts.toolbarTitle(), DiscardTexts.tooltip());
    result.addItem(ConfigKeys.REMOVE, RemoveTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 45)
      .setToolbarInfo(ActionIcons.remove(), RemoveTexts.toolbarTitle(), RemoveTexts.tooltip());
    result.addItem(ConfigKeys.DELETE, DeleteTexts.title(), actions)
      .setAccelerator(0, KeyCodes.DEL)
      .setToolbarInfo(ActionIcons.delete(), DeleteTexts.toolbarTitle(), DeleteTexts.tooltip());
    result.addItem(ConfigKeys.CLEAN_WORKING_TREE, Messages.ellipsis("Clean Working Tree"), actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.SAVE_STASH, StashTexts.saveTitle(), actions)
      .setAccelerator(KeyCodes.MOD1, 83)
      .setToolbarInfo(ActionIcons.stash(), StashTexts.saveToolbarTitle(), StashTexts.saveTooltip());
    result.addItem(ConfigKeys.SAVE_STASH_SELECTION, StashTexts.saveSelectionTitle(), actions);
    result.addItem(ConfigKeys.APPLY_STASH, StashTexts.applyTitle(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 83)
      .setToolbarInfo(ActionIcons.applyStash(), StashTexts.applyToolbarTitle(), StashTexts.applyTooltip());
    result.addItem(ConfigKeys.RENAME_STASH, StashTexts.renameTitle(), actions)
      .setAccelerator(0, 16777227);
    result.addItem(ConfigKeys.DROP_STASH, StashTexts.dropTitle(), actions)
      .setToolbarInfo(ActionIcons.dropStash(), StashTexts.dropToolbarTitle(), StashTexts.dropTooltip());
    
    result.addSeparator();
    result.addItem(ConfigKeys.OPEN_SHELL, ShellTexts.title(), actions);
    
    return result;
  }
  
  /**
   * PULL and PUSH each get two accelerators on their own keys (16777222 and 16777221): one with
   * modifier 65536 and one with MOD1. FETCH and PUSH_TO add one more bit to each: 196608 (65536 |
   * 131072) and MOD1|0x20000.
   */
  public static Menu2 createCommitMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.remote());
    
    result.addItem(ConfigKeys.PULL, PullTexts.title(), actions)
    .setAccelerators(65536, 16777222, KeyCodes.MOD1, 16777222)
    .setToolbarInfo(ActionIcons.pull(), PullTexts.toolbarTitle(), PullTexts.tooltip());
    result.addItem(ConfigKeys.FETCH, RemoteTexts.fetchTitle(), actions)
      .setAccelerators(196608, 16777222, KeyCodes.MOD1 | 0x20000, 16777222)
      .setToolbarInfo(ActionIcons.pull(), RemoteTexts.fetchToolbarTitle(), RemoteTexts.fetchTooltip());
    result.addItem(ConfigKeys.FETCH_MORE, RemoteTexts.fetchMoreTitle(), actions);
    result.addItem(ConfigKeys.SYNCHRONIZE, SynchronizeTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 89)
      .setToolbarInfo(ActionIcons.synchronize(), SynchronizeTexts.toolbarTitle(), SynchronizeTexts.tooltip());
    
    result.addItem(ConfigKeys.PUSH, PushTexts.pushTitle(), actions)
      .setAccelerators(65536, 16777221, KeyCodes.MOD1, 16777221)
      .setToolbarInfo(ActionIcons.push(), PushTexts.pushToolbarTitle(), PushTexts.pushTooltip());
    result.addItem(ConfigKeys.PUSH_TO, PushTexts.pushToTitle(), actions)
      .setAccelerators(196608, 16777221, KeyCodes.MOD1 | 0x20000, 16777221)
      .setToolbarInfo(ActionIcons.push(), PushTexts.pushToToolbarTitle(), PushTexts.pushToTooltip());
    // The flag is fixed when the class loads, so the Gerrit item is present either in every menu
    // this method builds or in none. The unbraced if governs only the single chained addItem
    // statement.
    if (MainMenuFactory.showPushToGerritInMenu)
    	result.addItem(ConfigKeys.PUSH_TO_GERRIT, PushTexts.gerritTitle(), actions)
    		  .setAccelerator(KeyCodes.MOD1 | 0x20000 | 0x10000, 85)
    		  .setToolbarInfo(ActionIcons.push(), PushTexts.gerritToolbarTitle(), PushTexts.gerritTooltip());
    result.addItem(ConfigKeys.PUSH_COMMITS, PushTexts.pushCommitsTitle(), actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.ADD_REMOTE, RemoteTexts.addTitle(), actions);

    result.addItem(ConfigKeys.RENAME_REMOTE, RemoteTexts.renameTitle(), actions)
      .setAccelerator(0, 16777227);

    result.addItem(ConfigKeys.REMOVE_REMOTE, RemoteTexts.removeTitle(), actions);
    
    result.addSeparator();
    result.addSubmenu(MainMenuFactory.createRemoteMenu(actions));
    
    result.addSeparator();
    result.addItem(ConfigKeys.REMOTE_PROPERTIES, RemoteTexts.propertiesTitle(), actions);
    // Registers SET_UPSTREAM with a title but adds no visible item. collectEnabledActions still
    // asks the context for it.
    actions.defineAction(ConfigKeys.SET_UPSTREAM, RemoteTexts.upstreamTitle());
    result.addItem(ConfigKeys.PRUNE_REMOTE_BRANCHES, RemoteTexts.pruneTitle(), actions);

    return result;
  }
  
  /**
   * isUnversioned changes only the Open label. On key 76, LOG_SELECTION uses MOD1, BLAME uses
   * MOD1|0x20000 and MOD1|0x10000, and INVESTIGATE uses MOD1|0x20000|0x10000, which gives four
   * distinct combinations. EDIT_FILE takes key 16777229 bare, and EDIT_EXTERNALLY takes the same
   * key with 131072.
   */
  public static Menu2 createFileMenu(final ActionRegistrar actions, final boolean isUnversioned) {
    final Menu2 result = new Menu2(MenuTitles.file());
    
    final String openLabel = isUnversioned ? "Open from Working Tree" : OpenTexts.openTitle();
    result.addItem(ConfigKeys.OPEN_FILE, openLabel, actions);
    result.addItem(ConfigKeys.EDIT_FILE, EditTexts.title(), actions)
      .setAccelerator(0, 16777229)
      .setToolbarInfo(ActionIcons.edit(), EditTexts.toolbarTitle(), EditTexts.tooltip());
    result.addItem(ConfigKeys.EDIT_EXTERNALLY, ViewTexts.editExternallyTitle(), actions)
      .setAccelerator(131072, 16777229);
    result.addItem(ConfigKeys.SAVE_AS, Messages.ellipsis("Save As"), actions);

    result.addSeparator();
    result.addItem(ConfigKeys.CONFLICT_SOLVER, ConflictSolverTexts.title(), actions)
      .setToolbarInfo(ConflictIcons.conflictSolver(), "Conflict Solver", "Open the Conflict Solver (or configured external merge tool) to resolve conflicts.");
    result.addItem(ConfigKeys.LOG_SELECTION, "Log", actions)
      .setAccelerator(KeyCodes.MOD1, 76)
      .setToolbarInfo(ActionIcons.log(), "Log Selection", ViewTexts.logSelectionTooltip());
    result.addItem(ConfigKeys.BLAME, BlameTexts.blameTitle(), actions)
      .setAccelerators(KeyCodes.MOD1 | 0x20000, 76, KeyCodes.MOD1 | 0x10000, 76)
      .setToolbarInfo(ActionIcons.blame(), BlameTexts.blameToolbarTitle(), BlameTexts.blameTooltip());
    result.addItem(ConfigKeys.INVESTIGATE, BlameTexts.investigateTitle(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000 | 0x10000, 76)
      .setToolbarInfo(ActionIcons.investigate(), BlameTexts.investigateToolbarTitle(), BlameTexts.investigateTooltip());

    return result;
  }
  
  /**
   * Built fresh on each call for createBranchesMenu: install and track, lock and unlock, then
   * prune, separated into three groups.
   */
  private static Menu2 createLfsMenu(final ActionRegistrar actions) {
      final Menu2 result = new Menu2("LFS");
      
      result.addItem(ConfigKeys.LFS_INSTALL, Messages.ellipsis("Install"), actions);
      result.addItem(ConfigKeys.LFS_TRACK, Messages.ellipsis("Track"), actions);
      
      result.addSeparator();
      result.addItem(ConfigKeys.LFS_LOCK, "Lock", actions);
      result.addItem(ConfigKeys.LFS_UNLOCK, "Unlock", actions);
      
      result.addSeparator();
      result.addItem(ConfigKeys.LFS_PRUNE, Messages.ellipsis("Prune"), actions);
      
      return result;
    }

  /**
   * Submenu of createMainMenu with one item for the repository's git config and one for the
   * user's.
   */
  private static Menu2 createGitConfigMenu(final ActionRegistrar actions) {
	final Menu2 result = new Menu2("Edit Git Config");

    result.addItem(ConfigKeys.EDIT_REPOSITORY_CONFIG, "Repository", actions);
    result.addItem(ConfigKeys.EDIT_USER_CONFIG, "User", actions);

    return result;
  }

  /**
   * Submenu that createCommitMenu adds before its properties group. It holds add, edit and
   * refresh, then configure, then deactivate, reactivate and remove.
   */
  private static Menu2 createRemoteMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.integrations());
    
    result.addItem(ConfigKeys.INTEGRATION_ADD, IntegrationTexts.addTitle(), actions);
    result.addItem(ConfigKeys.INTEGRATION_EDIT, IntegrationTexts.editTitle(), actions);
    result.addItem(ConfigKeys.INTEGRATION_REFRESH, IntegrationTexts.refreshTitle(), actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.INTEGRATION_CONFIGURE, IntegrationTexts.configureTitle(), actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.INTEGRATION_DEACTIVATE, Messages.ellipsis("Deactivate"), actions);
    result.addItem(ConfigKeys.INTEGRATION_REACTIVATE, IntegrationTexts.reactivateTitle(), actions);
    result.addItem(ConfigKeys.INTEGRATION_REMOVE, IntegrationTexts.removeTitle(), actions);
    
    return result;
  }

  /**
   * Submodule submenu that createActionsMenu attaches right after the rebase submenu.
   */
  private static Menu2 createSubmoduleMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(SubmoduleTexts.menuTitle());

    result.addItem(ConfigKeys.SUBMODULE_ADD, SubmoduleTexts.addTitle(), actions);
    result.addItem(ConfigKeys.SUBMODULE_UPDATE, SubmoduleTexts.updateTitle(), actions);
    result.addItem(ConfigKeys.SUBMODULE_SYNC, SubmoduleTexts.syncTitle(), actions);
    result.addItem(ConfigKeys.SUBMODULE_INIT, Messages.ellipsis("Initialize"), actions);
    result.addItem(ConfigKeys.SUBMODULE_REMOVE, SubmoduleTexts.removeTitle(), actions);
      
    return result;
  }
  
  /**
   * REBASE uses MOD1 on key 68, and INTERACTIVE_REBASE adds 0x20000 on the same key. Only REBASE
   * gets tool bar info, and fillDefaultToolbar, fillReviewToolbar and fillLogToolbar all place it.
   */
  private static Menu2 createRebaseMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2("Rebase");
    
    result.addItem(ConfigKeys.REBASE, RebaseTexts.rebaseTitle(), actions)
      .setAccelerator(KeyCodes.MOD1, 68)
      .setToolbarInfo(ActionIcons.rebase(), RebaseTexts.rebaseToolbarTitle(), RebaseTexts.rebaseTooltip());
    result.addItem(ConfigKeys.REBASE_HEAD_TO, RebaseTexts.headToTitle(), actions);
    result.addItem(ConfigKeys.REBASE_TO_HEAD, RebaseTexts.toHeadTitle(), actions);
    result.addItem(ConfigKeys.REBASE_ONTO, RebaseTexts.ontoTitle(), actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.INTERACTIVE_REBASE, RebaseTexts.interactiveTitle(), actions)
      .setAccelerator(KeyCodes.MOD1 | 0x20000, 68);
    result.addItem(ConfigKeys.INTERACTIVE_REBASE_FROM, RebaseTexts.interactiveFromTitle(), actions);
    result.addItem(ConfigKeys.AUTOSQUASH, RebaseTexts.autosquashTitle(), actions);
    
    return result;
  }
  
  /**
   * inCommitsView adds EDIT_COMMIT_MESSAGE and EDIT_AUTHOR before Squash Commits; buildMenuBar
   * passes false. MERGE, CHERRY_PICK and REVERT share key 77 with modifiers 0x40000, 393216
   * (0x60000, that is 0x40000|0x20000) and 327680 (0x50000, that is 0x40000|0x10000). Each also
   * gets a second accelerator of 0, 0.
   */
  public static Menu2 createActionsMenu(final ActionRegistrar actions, boolean inCommitsView) {
    final Menu2 result = new Menu2(MenuTitles.branch());
    
    result.addSubmenu(createGitFlowMenu(actions));
    
    result.addItem(ConfigKeys.CHECKOUT, CheckoutTexts.title(), actions)
      .setAccelerator(KeyCodes.MOD1, 71)
      .setToolbarInfo(ActionIcons.checkout(), CheckoutTexts.toolbarTitle(), CheckoutTexts.tooltip());
    result.addSeparator();
    result.addItem(ConfigKeys.MERGE, MergeTexts.title(), actions)
      .setAccelerators(0x40000, 77, 0, 0)
      .setToolbarInfo(ActionIcons.merge(), MergeTexts.toolbarTitle(), MergeTexts.tooltip());
    result.addItem(ConfigKeys.CHERRY_PICK, CherryPickTexts.title(), actions)
      .setAccelerators(393216, 77, 0, 0)
      .setToolbarInfo(ActionIcons.cherryPick(), CherryPickTexts.toolbarTitle(), CherryPickTexts.tooltip());
    result.addItem(ConfigKeys.REVERT, RevertTexts.title(), actions)
      .setAccelerators(327680, 77, 0, 0)
      .setToolbarInfo(ActionIcons.revert(), RevertTexts.toolbarTitle(), RevertTexts.tooltip());
    result.addSubmenu(MainMenuFactory.createRebaseMenu(actions));
    result.addSubmenu(MainMenuFactory.createSubmoduleMenu(actions));
    result.addItem(ConfigKeys.ABORT, MergeTexts.abortTitle(), actions);
    
    result.addSeparator();
    // ADD_BRANCH takes key 16777232 with no modifier, and ADD_TAG takes the same key with 131072.
    result.addItem(ConfigKeys.ADD_BRANCH, BranchTexts.addBranchTitle(), actions)
      .setAccelerator(0, 16777232)
      .setToolbarInfo(ActionIcons.addBranch(), BranchTexts.addBranchToolbarTitle(), BranchTexts.addBranchTooltip());
    result.addItem(ConfigKeys.ADD_TAG, BranchTexts.addTagTitle(), actions)
      .setAccelerator(131072, 16777232)
      .setToolbarInfo(ActionIcons.addTag(), BranchTexts.addTagToolbarTitle(), BranchTexts.addTagTooltip());
    result.addItem(ConfigKeys.RENAME_BRANCH, BranchTexts.renameTitle(), actions)
      .setAccelerator(0, 16777227);
    result.addItem(ConfigKeys.DELETE_BRANCH, BranchTexts.deleteTitle(), actions);
    result.addItem(ConfigKeys.RESET_BRANCH, BranchTexts.resetTitle(), actions);
    
    result.addSeparator();
    if (inCommitsView) {
      result.addItem(ConfigKeys.EDIT_COMMIT_MESSAGE, Messages.ellipsis("Edit Commit Message"), actions)
        .setAccelerator(0, 16777227);
      result.addItem(ConfigKeys.EDIT_AUTHOR, Messages.ellipsis("Edit Author"), actions);
    }
    result.addItem(ConfigKeys.SQUASH_COMMITS, Messages.ellipsis("Squash Commits"), actions)
      .setAccelerator(KeyCodes.MOD1, 74);
    result.addSeparator();
        
    result.addItem(ConfigKeys.CHANGE_PHASE, Messages.ellipsis("Change Phase"), actions);

    result.addItem(ConfigKeys.CREATE_PATCH, PatchExportTexts.createPatchTitle(), actions);
    result.addSeparator();
    result.addItem(ConfigKeys.CHANGE_TRACKED_BRANCH, BranchTexts.trackedBranchTitle(), actions);
    result.addItem(ConfigKeys.STOP_TRACKING, "Stop Tracking", actions);
    result.addItem(ConfigKeys.SHOW_BRANCH_DETAILS, BranchTexts.detailsTitle(), actions);

    return result;
  }
  
  /**
   * The command search item takes its key, title and shortcut from CommandSearch constants through
   * setShortcut. FIND_OBJECT builds its shortcut with Accelerator.of(MOD1, 80). CHECK_FOR_UPDATES
   * and ABOUT are added only off Mac.
   */
  public static Menu2 createHelpMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.help());
    
    result.addItem(CommandSearch.KEY, CommandSearch.TITLE, actions)
      .setShortcut(CommandSearch.SHORTCUT);
    result.addItem(ConfigKeys.FIND_OBJECT, Messages.ellipsis("Find Object"), actions)
      .setShortcut(Accelerator.of(KeyCodes.MOD1, 80));

    result.addItem(ConfigKeys.SHOW_WELCOME_PAGE, WelcomeTexts.TITLE, actions);
    result.addItem(ConfigKeys.ONLINE_DOCUMENTATION, "Online Documentation", actions);
    result.addItem(ConfigKeys.REGISTER, LicenseTexts.registerTitle(), actions);

    result.addSeparator();
    result.addItem(ConfigKeys.SHOW_RELEASE_NOTES, StringResources.releaseNotesTitle(), actions);
    result.addItem(ConfigKeys.SHOW_CHANGELOG, StringResources.changelogTitle(), actions);
    
    result.addSeparator();
    result.addItem(ConfigKeys.SEND_FEEDBACK, FeedbackTexts.title(), actions);
    
    if (!Platform.isMac()) {
      result.addItem(ConfigKeys.CHECK_FOR_UPDATES, com.miratra.sc.application.UpdateCheckTexts.TITLE, actions);
      result.addItem(ConfigKeys.ABOUT, AboutTexts.title(), actions);
    }
    
    return result;
  }
  
  /**
   * Public, but buildMenuBar adds it only when BuildFlags.isDebugEnabled is true. Five of its keys
   * are absent from getDebugAndHelpActionIds: THROW_Q_ASSERTION, THROW_NOT_NULL_ASSERTION,
   * NATIVE_CRASH, CREATE_ENDLESS_TAGS and RESTART. The other eleven are listed there.
   */
  public static Menu2 createDebugMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2(MenuTitles.debug());

    result.addItem(ConfigKeys.CREATE_PERIODICAL_THREAD_DUMPS, "Create Periodical Thread Dumps", actions);
    result.addItem(ConfigKeys.LOG_OPEN_REPOSITORIES, "Log Open Repositories", actions);
    result.addItem(ConfigKeys.START_TRACING_REFRESHING, "Starting Tracing Refreshing", actions);

    result.addSeparator();
    result.addItem(ConfigKeys.LOG_FILE_MONITOR_EVENTS, "Log File Monitor Events", actions);
    result.addItem(ConfigKeys.LOG_FILE_MONITOR_STATE, "Log File Monitor State", actions);

    result.addSeparator();
    result.addItem(ConfigKeys.CREATE_HEAP_DUMP, "Create Heap Dump", actions);
    result.addItem(ConfigKeys.RUN_GC, "Run GC", actions);

    result.addSeparator();
    result.addItem(ConfigKeys.THROW_VISIBLE_EXCEPTION, "Throw Visible Exception", actions);
    result.addItem(ConfigKeys.THROW_SILENT_EXCEPTION, "Throw Silent Exception", actions);
    result.addItem(ConfigKeys.THROW_Q_ASSERTION, "Throw Q Assertion", actions);
    result.addItem(ConfigKeys.THROW_NOT_NULL_ASSERTION, "Throw NotNull Assertion", actions);
    result.addItem(ConfigKeys.NATIVE_CRASH, "Native Crash", actions);

    result.addItem(ConfigKeys.ALLOCATE_RAM, "Allocate RAM", actions);

    result.addSeparator();
    result.addItem(ConfigKeys.START_ENDLESS_COMMAND, "Start Endless Command", actions);
    result.addItem(ConfigKeys.CREATE_ENDLESS_TAGS, "Create Endless Tags", actions);

    result.addSeparator();
    result.addItem(ConfigKeys.RESTART, "Restart", actions);

    return result;
  }
  
  /**
   * The first submenu of createActionsMenu. GIT_FLOW is the entry that fillDefaultToolbar places.
   * The feature and hotfix items carry tool bar icons, while the release, support branch and
   * configure items have none.
   */
  private static Menu2 createGitFlowMenu(final ActionRegistrar actions) {
    final Menu2 result = new Menu2("Git-Flow");
    
    result.addItem(ConfigKeys.GIT_FLOW, Messages.ellipsis("Git-Flow"), actions)
      .setToolbarInfo(ActionIcons.gitFlowFeature(), "Git-Flow", "Start or finish a new Git-Flow feature.");

    result.addSeparator();
    result.addItem(ConfigKeys.START_FEATURE, Messages.ellipsis("Start Feature"), actions)
      .setToolbarInfo(ActionIcons.gitFlowFeature(), "Start", "Start a new Git-Flow feature.");
    result.addItem(ConfigKeys.INTEGRATE_DEVELOP, Messages.ellipsis("Integrate Develop"), actions)
      .setToolbarInfo(ActionIcons.gitFlowIntegrate(), "Integrate", "Integrate new base commits into a Git-Flow feature.");
    result.addItem(ConfigKeys.FINISH_FEATURE, Messages.ellipsis("Finish Feature"), actions)
      .setToolbarInfo(ActionIcons.gitFlowFinish(), "Finish", "Finish a Git-Flow feature.");

    result.addSeparator();
    result.addItem(ConfigKeys.START_HOTFIX, Messages.ellipsis("Start Hotfix"), actions)
      .setToolbarInfo(ActionIcons.gitFlowHotfix(), "Start", "Start a new Git-Flow hotfix.");
    result.addItem(ConfigKeys.FINISH_HOTFIX, Messages.ellipsis("Finish Hotfix"), actions)
      .setToolbarInfo(ActionIcons.gitFlowHotfixFinish(), "Finish", "Finish a Git-Flow hotfix.");

    result.addSeparator();
    result.addItem(ConfigKeys.START_RELEASE, Messages.ellipsis("Start Release"), actions);
    result.addItem(ConfigKeys.FINISH_RELEASE, Messages.ellipsis("Finish Release"), actions);

    result.addSeparator();
    result.addItem(ConfigKeys.START_SUPPORT_BRANCH, Messages.ellipsis("Start Support Branch"), actions);

    result.addSeparator();
    result.addItem(ConfigKeys.CONFIGURE_GIT_FLOW, Messages.ellipsis("Configure"), actions);
    
    return result;
  }

}
