/*
 * Gathers the collaborators of one open repository and exposes them through many narrow
 * interfaces, so one object can be handed to code that expects any of them. The constructor stores
 * the injected stores, models and services and builds a DetailsView and a NotesStore from them.
 * Most getters then forward to the RepoModel, its open repository state, or the Services bundle,
 * reading through on every call. The create methods build fresh view handles, tab views, history
 * views, trackers and ContextView adapters that receive this context or its parts. getActiveOwner
 * gates access on the current license.
 */
package com.miratra.norterex;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ActionContext;
import norterex.ActionSet;
import norterex.ApplicationThread;
import norterex.BranchModel;
import norterex.BranchProvider;
import norterex.Cache;
import norterex.CacheStore;
import norterex.ChangeSource;
import norterex.Assertions;
import norterex.TabView;
import norterex.Clock;
import norterex.CommandListener;
import norterex.ConfigFile;
import norterex.ConfigSource;
import norterex.ConfigStore;
import norterex.Configuration;
import norterex.ContextFactory;
import norterex.ContextHandle;
import norterex.ContextHost;
import norterex.CredentialStore;
import norterex.Credentials;
import norterex.DefaultCommandEnvironment;
import norterex.DetailsHost;
import norterex.DetailsView;
import norterex.EventLog;
import norterex.RepoEventSource;
import norterex.GitEnvironment;
import norterex.FileOps;
import norterex.GitSettings;
import norterex.HandleSource;
import norterex.HistoryModel;
import norterex.HistoryView;
import norterex.JiraSettings;
import norterex.Labelled;
import norterex.LicenseInfo;
import norterex.LicenseSource;
import norterex.LicenseTier;
import norterex.Listeners;
import norterex.LogView;
import norterex.MatchConfig;
import norterex.MessageQueue;
import norterex.NotesStore;
import norterex.Notifier;
import norterex.ObjectStore;
import norterex.Options;
import norterex.OptionsStore;
import norterex.PluginRegistry;
import norterex.PoolRepository;
import norterex.ProgressHandle;
import norterex.ProgressHandleFactory;
import norterex.ProgressTracker;
import norterex.RefStore;
import norterex.OpenRepoData;
import norterex.RepoGraph;
import norterex.RepoHandle;
import norterex.RepoIndex;
import norterex.RepoInfo;
import norterex.RepoLister;
import norterex.RepoRequest;
import norterex.OpenRepoState;
import norterex.RepositoryRef;
import norterex.RepositoryRefProvider;
import norterex.ResourceHolder;
import norterex.RevertContext;
import norterex.RootSettings;
import norterex.SelectionContext;
import norterex.SelectionModel;
import norterex.SessionHolder;
import norterex.SessionInfo;
import norterex.Settings;
import norterex.SettingsProvider;
import norterex.ConfigNode;
import norterex.SetupCheck;
import norterex.StashSettings;
import norterex.StatusModel;
import norterex.StatusProvider;
import norterex.ContextStatusSource;
import norterex.Storage;
import norterex.LoadSettings;
import norterex.TagInfo;
import norterex.TaskMonitor;
import norterex.Threads;
import norterex.ToolRegistry;
import norterex.ToolSet;
import norterex.ToolbarService;
import norterex.Tracker;
import norterex.TreeModel;
import norterex.TriggerWatcher;
import norterex.UiContext;
import norterex.UiHost;
import norterex.UpdatePolicy;
import norterex.UpdateSettings;
import norterex.ViewContext;
import norterex.ViewFactory;
import norterex.ViewHandle;
import norterex.RepoViewModel;
import norterex.Viewable;
import norterex.Workspace;
import norterex.WorkspaceRoot;
import norterex.Services;

/**
 * Every field is final, so each reference is fixed at construction; ContextView reads the
 * package-private model, workspace, branchModel and services fields directly.
 */
public final class RepositoryContext implements JiraSettings, RepoEventSource, ContextHost, UiHost, TagInfo, ChangeSource, SettingsProvider, ContextStatusSource, ContextHandle {
	final RepoModel model;
	private final OptionsStore options;
	private final ConfigStore configStore;
	private final Listeners listeners;
	private final PoolRepository session;
	final Workspace workspace;
	private final Executor executor;
	private final TreeModel tree;
	private final Storage storage;
	private final Notifier notifier;
	private final ViewFactory viewFactory;
	final BranchModel branchModel;
	private final HistoryModel historyModel;
	private final TriggerWatcher diffModel;
	final Services services;
	private final ObjectStore objectStore;
	private final SelectionModel selectionModel;
	private final Configuration configuration;
	private final PluginRegistry pluginRegistry;
	/**
	 * Returned by getLicenseSource; it is kept apart from the licensing reached through services,
	 * which is what getActiveOwner consults.
	 */
	private final LicenseSource repoWatcher;
	/**
	 * Built once in the constructor and returned by getDetailsView, getDetailsHost and
	 * getViewable, so all three give the same instance.
	 */
	private final DetailsView detailsView;
	/**
	 * Built from the model's settings registry in the constructor and exposed only through
	 * getStatusTracker.
	 */
	private final NotesStore statusTracker;

	/**
	 * additionalBranchNameData is passed only to the DetailsView and is not kept as a field.
	 */
	public RepositoryContext(final RepoModel model, final OptionsStore options, final ConfigStore configStore, final Listeners listeners, final PoolRepository session, final Workspace workspace, final Executor executor, final TreeModel tree, final Storage storage, final Notifier notifier, final ViewFactory viewFactory, final BranchModel branchModel, final HistoryModel historyModel, final TriggerWatcher diffModel, final Services services, final ObjectStore objectStore, final SelectionModel selectionModel, final Configuration configuration, final PluginRegistry pluginRegistry, final LicenseSource repoWatcher, final Map additionalBranchNameData) {
		this.model = model;
		this.options = options;
		this.configStore = configStore;
		this.listeners = listeners;
		this.session = session;
		this.workspace = workspace;
		this.executor = executor;
		this.branchModel = branchModel;
		this.diffModel = diffModel;
		this.tree = tree;
		this.storage = storage;
		this.notifier = notifier;
		this.viewFactory = viewFactory;
		this.historyModel = historyModel;
		this.services = services;
		this.objectStore = objectStore;
		this.selectionModel = selectionModel;
		this.configuration = configuration;
		this.pluginRegistry = pluginRegistry;
		this.repoWatcher = repoWatcher;
		// The DetailsView receives this context while construction is still running, before
		// statusTracker is assigned, and it gets the repository reference as the value current at
		// this moment rather than a provider queried later.
		detailsView = new DetailsView(
				model.getRepoState(),
				workspace,
				model.getWorkspaceRoots(),
				model.getSelectionContext(),
				services.getRepositoryRefProvider().getRepositoryRef(),
				this,
				tree,
				branchModel,
				model.getRepoServices(),
				model.getToolRegistry(),
				model.getRepoState().getSessionInfo(),
				additionalBranchNameData);

		statusTracker = new NotesStore(model.getSettingsRegistry());
	}

	@Override
	public @NotNull HistoryModel getHistoryModel() {
		return historyModel;
	}

	@Override
	public @NotNull ViewHandle createViewHandle(final boolean standalone, final @NotNull UiContext uiContext) {
		// standalone views are created without a UI context
		final UiContext context = standalone ? null : uiContext;
		// The progress handle and the view model share the possibly nulled context, so a
		// standalone handle carries no UI context in either of them.
		final ProgressHandle viewModelHandle = ProgressHandleFactory.create(context);
		final RepoViewModel viewModel = new RepoViewModel(
				objectStore,
				viewModelHandle,
				model.getRepoState().getDisplaySettings(),
				model.getRepoState().getCredentialStore(),
				context);

		// The FileOps comes from the ViewFactory and receives the caller's uiContext unchanged,
		// even for standalone views, unlike the two objects above.
		final FileOps viewModelTracker = createViewModel(standalone, uiContext);
		// The handle joins the view tracker, the foreground and background executors from Threads,
		// this context's session pool and the new view model.
		return new ViewHandle(viewModelTracker, Threads.getForeground(), Threads.getBackground(), session, viewModel);
	}

	@Override
	public @NotNull TabView createTabView(final @NotNull GitEnvironment repoIndex, final int index, final boolean standalone, final @NotNull UiContext uiContext) {
		// Requires a caller that is off the application thread, which this assertion checks before
		// any view objects are built.
		Assertions.check(!ApplicationThread.isCurrent());

		// Ref matching is built with its flag set to true and the match mode of the open
		// repository data, read fresh for each tab.
		final MatchConfig refMatch = new MatchConfig(true, model.getRepoState().getRepoData().getMatchMode());
		// Each tab gets its own view handle and progress tracker built from the same standalone
		// flag and UI context; index is passed through unchanged.
		return new TabView(
				repoIndex,
				createViewHandle(standalone, uiContext),
				new ProgressTracker(this, standalone, uiContext),
				refMatch,
				index);
	}

	@Override
	public @NotNull RepositoryRefProvider getRepositoryRefProvider() {
		return services.getRepositoryRefProvider();
	}

	public @NotNull PoolRepository getSession() {
		return session;
	}

	@Override
	public @NotNull Executor getExecutor() {
		return executor;
	}

	@Override
	public @NotNull LogView getLogView() {
		return workspace.getLogView();
	}

	@Override
	public @NotNull ConfigFile getConfigFile() {
		return model.getConfigFiles().getConfigFile();
	}

	@Override
	public @NotNull WorkspaceRoot getWorkspaceRoot() {
		return model.getWorkspaceRoots().getPrimaryRoot();
	}

	@Override
	public @NotNull ToolSet getToolSet() {
		return model.getRepoState().getActionSet().getToolSet();
	}

	/**
	 * The as-methods return this context typed as one of its interfaces, so callers can narrow the
	 * view without a cast.
	 */
	@Override
	public @NotNull ContextHost asContextHost() {
		return this;
	}

	@Override
	public @NotNull Credentials getCredentials() {
		return model.getRepoState().getCredentials();
	}

	@Override
	public @NotNull Lock getLock() {
		return model.getRepoServices().getLock();
	}

	@Override
	public @NotNull SelectionContext getSelectionContext() {
		return model.getSelectionContext();
	}

	/**
	 * Keys of the settings registry, the same registry that getSettings and the NotesStore are
	 * built on.
	 */
	@Override
	public @NotNull Set getKeys() {
		return model.getSettingsRegistry().getKeys();
	}

	@Override
	public @NotNull RepoIndex getRepoIndex() {
		return model.getRepoServices().getRepoIndex();
	}

	@Override
	public @NotNull Tracker createTracker(final @NotNull Labelled nameable, final boolean interactive) {
		final SessionInfo store = model.getRepoState().getSessionInfo();
		// A fresh FileOps, rooted at the session's repository root and using the current
		// options, is created for every tracker.
		return Tracker.create(nameable, interactive, new FileOps(store.getRepositoryRoot(), getOptions(), DefaultCommandEnvironment.INSTANCE, CommandListener.INSTANCE));
	}

	public @NotNull ToolbarService getTbService() {
		return services.getToolbarService();
	}

	public @NotNull DetailsView getDetailsView() {
		return detailsView;
	}

	@Override
	public @NotNull DetailsHost getDetailsHost() {
		return detailsView;
	}

	public @NotNull RepoLister getRepositoryHandle() {
		return model.getRepoLister();
	}

	@Override
	public @NotNull ContextHandle asContextHandle() {
		return this;
	}

	@Override
	public @NotNull BranchProvider getBranchProvider() {
		// The branch model serves as the branch provider here and as both BranchView and
		// BranchState in ContextView.
		return branchModel;
	}

	@Override
	public @NotNull OptionsStore getOptionsStore() {
		return options;
	}

	@Override
	public @NotNull TreeModel getTree() {
		return tree;
	}

	/**
	 * Options are read from Services on every call; the OptionsStore injected into the constructor
	 * is a separate object, returned only by getOptionsStore.
	 */
	@Override
	public @NotNull Options getOptions() {
		return services.getOptions();
	}

	/**
	 * The lookup depends only on the repository id of the given environment, not on the
	 * environment object itself.
	 */
	@Override
	public @NotNull Settings getSettings(final @NotNull GitEnvironment repoIndex) {
		return model.getSettingsRegistry().getSettings(repoIndex.getRepositoryId());
	}

	@Override
	public @NotNull MessageQueue getMessageQueue() {
		return services.getMessageQueue();
	}

	@Override
	public @NotNull ConfigStore getConfigStore() {
		return configStore;
	}

	@Override
	public @NotNull Listeners getListeners() {
		return listeners;
	}

	@Override
	public @NotNull ActionContext getActionContext() {
		return model.getRepoState().getActionContext();
	}

	/**
	 * Combines a non-standalone progress tracker built from the request's UI context with the
	 * history model, current options, the shared part of the view context, the selection context
	 * and the message queue.
	 */
	@Override
	public @NotNull HistoryView createHistoryView(final RepoRequest historyRequest) {
		final ProgressTracker progressHandleBuilder = new ProgressTracker(this, false, historyRequest.getUiContext());
		return new HistoryView(
				progressHandleBuilder,
				historyModel,
				services.getOptions(),
				historyRequest,
				getViewContext().getShare(),
				getSelectionContext(),
				getMessageQueue());
	}

	@Override
	public @NotNull LicenseTier getLicenseTier() {
		return services.getLicenseTier();
	}

	@Override
	public @NotNull LicenseSource getLicenseSource() {
		return repoWatcher;
	}

	@Override
	public @NotNull StatusProvider getStatusProvider() {
		return services.getStatusProvider();
	}

	@Override
	public @NotNull TagInfo asTagInfo() {
		return this;
	}

	@Override
	public StashSettings getStashSettings() {
		return model.getRepoState().getRepoData().getStashSettings();
	}

	@Override
	public @NotNull WorkspaceRoot getSecondaryWorkspaceRoot() {
		return model.getWorkspaceRoots().getSecondaryRoot();
	}

	@Override
	public @NotNull WorkspaceRoot getTertiaryWorkspaceRoot() {
		return model.getWorkspaceRoots().getTertiaryRoot();
	}

	public @NotNull RepoGraph getRepoGraph() {
		return model.getRepoState().getRepoData();
	}

	/**
	 * Returns a new HashSet filled from the event log's matches for keyName, so callers may change
	 * the result without touching the log, and duplicate matches collapse into one entry.
	 */
	@Override
	public @NotNull Set lookupKeys(final @NotNull String keyName, final @Nullable Class keyType) {
		return new HashSet(model.getEventLog().find(keyName));
	}

	@Override
	public @NotNull CacheStore getCacheStore() {
		return model.getCacheStore();
	}

	@Override
	public @NotNull CredentialStore getCredentialStore() {
		return model.getRepoState().getCredentialStore();
	}

	@Override
	public @NotNull UpdateSettings createUpdateSettings(final @NotNull UiContext uiContext) {
		// the update server of the settings (Defaults key updateServerUrl), the same for every UI context
		return UpdateSettings.DEFAULT;
	}

	@Override
	public @NotNull TaskMonitor getTaskMonitor() {
		return model.getRepoState().getTaskMonitor();
	}

	@Override
	public @NotNull LoadSettings getTableHost() {
		return historyModel.getTableHost();
	}

	@Override
	public @NotNull ConfigSource getConfigSource() {
		return model.getConfigSource();
	}

	@Override
	public @NotNull PluginRegistry getPluginRegistry() {
		return pluginRegistry;
	}

	/**
	 * Shorthand used by the getters below; each call reads the model's open repository state
	 * afresh instead of holding it in a field.
	 */
	private @NotNull OpenRepoState getRepoState() {
		return model.getRepoState();
	}

	public  @NotNull SetupCheck getSetupCheck() {
		return services.getSetupCheck();
	}

	/**
	 * getViewContext and getRepoHandle both return the model's repo services object, only typed
	 * differently.
	 */
	@Override
	public @NotNull ViewContext getViewContext() {
		return model.getRepoServices();
	}

	/**
	 * getResourceHolder and getEventLog both hand out the model's event log, which lookupKeys also
	 * searches.
	 */
	@Override
	public @NotNull ResourceHolder getResourceHolder() {
		return model.getEventLog();
	}

	@Override
	public @NotNull ToolRegistry getToolRegistry() {
		return model.getToolRegistry();
	}

	@Override
	public @NotNull TriggerWatcher getTriggerWatcher() {
		return diffModel;
	}

	@Override
	public @NotNull RepoInfo getRepoInfo() {
		// getRepoGraph, getRepoInfo and getWorkspaceTree all return the same repository data
		// object from the open repository state.
		return model.getRepoState().getRepoData();
	}

	@Override
	public @NotNull Clock getClock() {
		return model.getRepoServices().getClock();
	}

	@Override
	public @NotNull SessionHolder getSessionStore() {
		return getRepoState().getSessionHolder();
	}

	@Override
	public @NotNull ActionSet getActionSet() {
		return getRepoState().getActionSet();
	}

	@Override
	public @NotNull UpdatePolicy getUpdatePolicy() {
		return getRepoState().getUpdatePolicy();
	}

	@Override
	public @NotNull Cache getCache() {
		return getRepoState().getCache();
	}

	@Override
	public @NotNull com.miratra.sc.application.ApplicationConfig getApplicationConfig() {
		return services.getApplicationConfig();
	}

	/**
	 * Queried through the provider on every call, unlike the reference the DetailsView received at
	 * construction.
	 */
	@Override
	public @NotNull RepositoryRef getRepositoryRef() {
		return getRepositoryRefProvider().getRepositoryRef();
	}

	@Override
	public @NotNull com.miratra.sc.application.ApplicationSettings getApplicationSettings() {
		return services.getApplicationSettings();
	}

	@Override
	public @NotNull GitSettings getGitSettings() {
		return getRepoState().getGitSettings();
	}

	public  @NotNull RepoHandle getRepoHandle() {
		return model.getRepoServices();
	}

	@Override
	public @NotNull Viewable getViewable() {
		return getDetailsView();
	}

	public @NotNull SettingsProvider asSettingsProvider() {
		return this;
	}

	public @NotNull StatusModel getStatusModel() {
		return services.getStatusModel();
	}

	public @NotNull EventLog getEventLog() {
		return model.getEventLog();
	}

	public @NotNull ContextStatusSource asStatusSource() {
		return this;
	}

	public @NotNull ChangeSource asChangeSource() {
		return this;
	}

	public @NotNull RefStore getRefStore() {
		return model.getRepoState().getRefStore();
	}

	public @NotNull OpenRepoData getWorkspaceTree() {
		return model.getRepoState().getRepoData();
	}

	/**
	 * The session pool doubles as the handle source, so getSession and getHandleSource return the
	 * same object.
	 */
	@Override
	public @NotNull HandleSource getHandleSource() {
		return getSession();
	}

	/**
	 * Returns the model's settings store as a ConfigNode; getSettings goes through
	 * getSettingsRegistry instead.
	 */
	public ConfigNode getSettingsProvider() {
		return model.getSettingsStore();
	}

	public @NotNull SelectionModel getSelectionModel() {
		return selectionModel;
	}

	public @NotNull UiHost asUiHost() {
		return this;
	}

	public Services getServices() {
		return services;
	}

	public @NotNull RepoModel getModel() {
		return model;
	}

	public @NotNull Workspace getWorkspace() {
		return workspace;
	}

	public @NotNull Storage getStorage() {
		return storage;
	}

	public @NotNull Notifier getNotifier() {
		return notifier;
	}

	/**
	 * Both lookups go through getSettings, so they resolve by the environment's repository id;
	 * findFileStatus returns the log root settings and findEntry the merge settings.
	 */
	public @NotNull RootSettings findFileStatus(final @NotNull GitEnvironment env) {
		return getSettings(env).getLogRootSettings();
	}

	public @NotNull RevertContext findEntry(final GitEnvironment env) {
		return getSettings(env).getMergeSettings();
	}

	/**
	 * Delegates to the injected ViewFactory; createViewHandle calls this to get the FileOps for
	 * each new handle.
	 */
	public @NotNull FileOps createViewModel(final boolean standalone, final @NotNull UiContext uiContext) {
		return viewFactory.create(standalone, uiContext);
	}

	public @NotNull Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Each call returns a new adapter bound to this context; the adapter holds no state of its
	 * own, so separate instances answer alike.
	 */
	public @NotNull ContextFactory createContextView() {
		return new ContextView(this);
	}

	// null when the current license does not cover this feature
	public JiraSettings getActiveOwner() {
		// The license info is fetched from Services on each call rather than cached, so the answer
		// follows the current licensing state.
		final LicenseInfo licenseInfo = services.getLicensing().getLicenseInfo();
		// An unrestricted license always yields this context; a restricted one yields this only
		// when LicenseTier.covers accepts the current tier for it. For example, restricted and not
		// covered gives null, while restricted and covered gives this.
		return !licenseInfo.isRestricted() || LicenseTier.covers(services.getLicenseTier(), licenseInfo) ? this : null;
	}

	public NotesStore getStatusTracker() {
		return statusTracker;
	}
}
