/*
 * Startup notice whose text offers a "fix" action link beside the dismiss link. handleAction runs
 * the configured git executable with config --global gc.autoDetach false and waits up to 30
 * seconds. It dismisses the notice only when git exits with 0; other action ids go to StartupTask.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import norterex.EditAction;
import norterex.Logger2;
import norterex.MessageQueue;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.StartupTask;

/**
 * Startup notice: gc.autoDetach is on while many repositories are listed, so background "git gc"
 * runs may keep files locked. The "Fix" action sets gc.autoDetach=false in the global Git config.
 */
class GitConfigNotice extends StartupTask {
  private static final String FIX = "fix";
  final NorteRexLauncher startup;
  final StartupSession session;
  final Logger2 log;

  GitConfigNotice(NorteRexLauncher startup, String id, String title, String message, MessageSeverity severity, EditAction privacy, boolean offerDontShowAgainButton, MessageQueue start, StartupSession session, Logger2 log) {
    super(id, title, message, severity, privacy, offerDontShowAgainButton, start);
    this.startup = startup;
    this.session = session;
    this.log = log;
  }

  @Override
  public void describe(@NotNull MessageSink sink) {
    sink.append("Git's gc.autoDetach is enabled. With many repositories, detached background garbage collections may lock files while they are in use.");
    sink.appendLineBreaks(2);
    appendActionLink("Set gc.autoDetach=false globally", FIX, sink);
    appendSeparator(sink);
    appendDismissLink(sink);
  }

  @Override
  public void handleAction(@NotNull String action) {
    // The dismiss link and any other action are handled by the base class.
    if (!FIX.equals(action)) {
      super.handleAction(action);
      return;
    }
    final Path git = session.getContext().getGitSettings().getGitExecutable();
    // Without a configured executable the link does nothing and the notice stays.
    if (git == null) {
      return;
    }
    try {
      // inheritIO sends git's output to this process's streams; the call blocks the calling
      // thread.
      final Process process = new ProcessBuilder(git.toString(), "config", "--global", "gc.autoDetach", "false").inheritIO().start();
      // On timeout waitFor returns false and exitValue is never read, so the notice stays and git
      // keeps running.
      if (process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0) {
        dismissNow();
      }
    } catch (IOException e) {
      log.error("could not set gc.autoDetach", e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that the catch cleared.
      Thread.currentThread().interrupt();
    }
  }
}
