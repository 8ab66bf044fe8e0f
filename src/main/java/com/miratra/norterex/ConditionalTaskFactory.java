/*
 * Builds the setup task run at startup. It picks either a ConditionalRepositoryTask or the task
 * made by the license manager, according to useConditional. It also writes true into the shared
 * createdFlag array, so a caller holding the same array can tell afterwards that createTask ran.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.AppDirectories;

import norterex.ApplicationThread;
import norterex.SetupTask;
import norterex.ConditionalRepositoryTask;
import norterex.LicenseStatus;
import norterex.LicenseStore;
import norterex.Options;
import norterex.AppEnv;
import norterex.LicenseGate;
import norterex.LicenseManager;
import norterex.TaskFactory;
import norterex.UiContext;

class ConditionalTaskFactory extends TaskFactory {
  final LicenseStore repository;
  final UpdateState user;
  /**
   * One-element array shared with the creator. createTask writes index 0, so the array needs at
   * least one slot.
   */
  final boolean[] createdFlag;
  final boolean useConditional;
  final LicenseStatus options;
  final AppDirectories application;
  final StartupSession context;
  final Options settings;
  final AppEnv operations;
  final LicenseManager app;
  final NorteRexLauncher startup;

  ConditionalTaskFactory(NorteRexLauncher startup, LicenseStore repository, UpdateState user, boolean[] createdFlag, boolean useConditional, LicenseStatus options, AppDirectories application, StartupSession context, Options settings, AppEnv operations, LicenseManager app) {
    super();
    this.startup = startup;
    this.repository = repository;
    this.user = user;
    this.createdFlag = createdFlag;
    this.useConditional = useConditional;
    this.options = options;
    this.application = application;
    this.context = context;
    this.settings = settings;
    this.operations = operations;
    this.app = app;
  }

  @NotNull
  @Override
  protected SetupTask createTask() {
    // The UI context is taken from the default application thread when the task is created, not
    // when the factory is constructed.
    UiContext proxyUiContext = ApplicationThread.getDefault().getUiContext();

    LicenseGate repositoryFactory = new LicenseGate(repository, user);
    // Set before the branch, so it becomes true even on the license-manager path, where the
    // LicenseGate is not passed on.
    createdFlag[0] = true;

    // When useConditional is false, app.create receives only the license status, null and the UI
    // context. The remaining fields play no part on that path.
    SetupTask task =
      useConditional ?
      new ConditionalRepositoryTask(options, repositoryFactory, application, user, context, settings, operations, app, proxyUiContext)
      : app.create(options, null, proxyUiContext);
    return task;
  }
}
