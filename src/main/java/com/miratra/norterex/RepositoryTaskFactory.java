package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;

import norterex.ApplicationThread;
import norterex.BackgroundTask;
import norterex.LicenseStore;
import norterex.ProductEnvironment;
import norterex.RepositoryFactory;
import norterex.RepositoryTask;
import norterex.TaskCreator;
import norterex.TaskFactory;
import norterex.UiContext;

/**
 * Each createTask call builds a new RepositoryTask with its own RepositoryFactory.
 */
class RepositoryTaskFactory extends TaskFactory {
  final LicenseStore repository;
  final UpdateState user;
  final Application application;
  final AppContext listener;
  final ProductEnvironment operations;
  final TaskCreator app;
  final NorteRexStartup startup;

  RepositoryTaskFactory(NorteRexStartup startup, LicenseStore repository, UpdateState user, Application application, AppContext listener, ProductEnvironment operations, TaskCreator app) {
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
  protected BackgroundTask createTask() {
    // The UI context is taken from the default application thread when the task is created, not
    // when the factory is constructed.
    UiContext proxyUiContext = ApplicationThread.getDefault().getUiContext();

    // A fresh factory is made per task, so tasks never share one.
    RepositoryFactory repositoryFactory = new RepositoryFactory(repository, user);
    return new RepositoryTask(repositoryFactory, application, listener, user, operations, app, proxyUiContext);
  }
}
