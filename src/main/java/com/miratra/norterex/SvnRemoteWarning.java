/*
 * Startup notice reporting unexpected svn-remote entries in the user or system Git config. It
 * shows fixed text and a single dismiss link and has no handleAction of its own, so the base class
 * handles every action.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.EditAction;
import norterex.StartupTask;
import norterex.MessageQueue;

class SvnRemoteWarning extends StartupTask {
  final NorteRexLauncher startup;

  SvnRemoteWarning(NorteRexLauncher startup, String id, String title, String message, MessageSeverity severity, EditAction privacy, boolean offerDontShowAgainButton, MessageQueue start) {
    super(id, title, message, severity, privacy, offerDontShowAgainButton, start);
    this.startup = startup;
  }

  @Override
  public void describe(@NotNull MessageSink sink) {
    sink.append("In either, the user or system Git config, unexpected entries for svn-remote were found. These may cause problems with pure Git repositories. If they are not there for a very good reason, you should consider to remove them.");
    sink.appendLineBreaks(2);
    // Only a dismiss link is offered. Unlike the other notices here, there is no postpone option.
    appendDismissLink(sink);
  }
}
