/*
 * Probes the Git executable at repoPath and reacts to its version. If the version is null or
 * recommended, it clears any existing warning; if it is older, it queues a new GitVersionWarning.
 * All UI work after the probe goes through ApplicationThread.invokeLater. The new warning joins
 * the message queue only once the SetupCheck callback runs its ready action.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import norterex.ApplicationThread;
import norterex.GitException;
import norterex.GitVersionSupport;
import norterex.Logger2;
import norterex.MessageQueue;
import norterex.MessageSeverity;
import norterex.Options;
import norterex.SetupCheck;
import norterex.StartupTask;

class RemoteVersionChecker implements Runnable {
  final Path repoPath;
  final Options config;
  final StartupTask warning;
  final MessageQueue dialogs;
  final Logger2 log;
  final SetupCheck callback;
  final StartupSession context;
  final NorteRexLauncher startup;

  RemoteVersionChecker(NorteRexLauncher startup, Path repoPath, Options config, StartupTask warning, MessageQueue dialogs, Logger2 log, SetupCheck callback, StartupSession context) {
    this.startup = startup;
    this.repoPath = repoPath;
    this.config = config;
    this.warning = warning;
    this.dialogs = dialogs;
    this.log = log;
    this.callback = callback;
    this.context = context;
  }

  @Override
  public void run() {
    String version;
    try {
      // A GitException from the probe is logged and ends the run without any notice.
      version = GitVersionSupport.probe(repoPath, config, null).getVersion();
      // A null version is treated like a recommended one. No warning is built, and a passed-in
      // warning, if any, gets state 0 on the application thread.
      if (version == null || GitVersionSupport.isRecommended(version)) {
        if (warning != null) {
          ApplicationThread.invokeLater(() -> {
            dialogs.setTaskState(warning, 0);
          });
        }
        return;
      }
    }
    catch (GitException e) {
      log.error(e.getMessage(), e);
      return;
    }

    // Without a callback nothing is shown, because the warning relies on it to open preferences
    // and to wait for readiness.
    if (callback == null)
      return;

    ApplicationThread.invokeLater(() -> {
      // The id embeds the version, so version "2.20.1" gives
      // "settings.gitExecutableNotRecommended-2.20.1", and a different outdated version gets its
      // own id.
      StartupTask versionWarning = new GitVersionWarning(this, "settings.gitExecutableNotRecommended-" + version, null, "Older Git version", MessageSeverity.INFO, null, true, dialogs, repoPath, version, callback);
      // initialize runs on the application thread before the warning is handed to runWhenReady.
      versionWarning.initialize();
      callback.runWhenReady(() -> {
        dialogs.add(versionWarning);
      });
    });
  }
}
