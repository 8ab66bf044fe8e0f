/*
 * Builds a RepositoryTask for startup. Each createTask call wraps the license store and update
 * state in a fresh LicenseGate and reads the current UI context. It passes both, with the
 * remaining fields, to the task. Unlike ConditionalTaskFactory, it always makes the same task type
 * and touches no shared flag.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.AppDirectories;

import norterex.ApplicationThread;
import norterex.SetupTask;
import norterex.LicenseStore;
import norterex.AppEnv;
import norterex.LicenseGate;
import norterex.RepositoryTask;
import norterex.LicenseManager;
import norterex.TaskFactory;
import norterex.UiContext;

class RepositoryTaskFactory extends TaskFactory {
  final LicenseStore repository;
  final UpdateState user;
  final AppDirectories application;
  final AppContext listener;
  final AppEnv operations;
  final LicenseManager app;
  final NorteRexLauncher startup;

  RepositoryTaskFactory(NorteRexLauncher startup, LicenseStore repository, UpdateState user, AppDirectories application, AppContext listener, AppEnv operations, LicenseManager app) {
    super();
    this.startup = startup;
    this.repository = repository;
    this.user = user;
    this.application = application;
    this.listener = listener;
    this.operations = operations;
    this.app = app;
  }

  @NotNull
  @Override
  protected SetupTask createTask() {
    // Read when the task is created, not when the factory is built.
    UiContext proxyUiContext = ApplicationThread.getDefault().getUiContext();

    // A new gate is made on every call, so tasks from one factory do not share it.
    LicenseGate repositoryFactory = new LicenseGate(repository, user);
    return new RepositoryTask(repositoryFactory, application, listener, user, operations, app, proxyUiContext);
  }
}
