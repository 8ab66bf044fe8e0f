/*
 * Shows a startup notice offering to turn on background fetching. describe writes two explanatory
 * paragraphs and then the Enable, postpone and dismiss links into the sink. handleAction turns the
 * Enable link into a settings change and passes every other action to the base class.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BackgroundFetchSetting;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.EditAction;
import norterex.StartupTask;
import norterex.MessageQueue;

class BackgroundFetchNotice extends StartupTask {
  /**
   * Action key shared by the Enable link in describe and the check in handleAction. If the two
   * drift apart, clicking Enable falls through to the base handler.
   */
  private static final String ENABLE_FETCH = "enable";

  final BackgroundFetchSetting settings;
  final NorteRexLauncher startup;

  BackgroundFetchNotice(final NorteRexLauncher startup, final String id, final String title, final String message, final MessageSeverity severity,
                        final EditAction privacy, final boolean offerDontShowAgainButton, final MessageQueue start, final BackgroundFetchSetting setting) {
    super(id, title, message, severity, privacy, offerDontShowAgainButton, start);
    this.startup = startup;
    settings = setting;
  }

  @Override
  public void describe(@NotNull final MessageSink sink) {
    sink.append("When background fetching the currently open repository(s), the Journal will give you a great overview of what's happening in your current branch.");
    sink.appendLineBreaks(2);
    sink.append("Background fetching will only happen when NorteRex is idle, so you won't be disturbed.");
    sink.appendLineBreaks(2);
    appendActionLink("Enable", ENABLE_FETCH, sink);
    appendSeparator(sink);
    appendPostponeLink(sink);
    appendSeparator(sink);
    appendDismissLink(sink);
  }

  @Override
  public void handleAction(@NotNull final String action) {
    // Only this key is handled here. The postpone and dismiss link actions reach
    // super.handleAction.
    if (ENABLE_FETCH.equals(action)) {
      settings.setBackgroundFetchEnabled(true);
      setHandled(true);
    } else {
      super.handleAction(action);
    }
  }

  @Override
  protected void configureDelay() {
    // Postponing uses a delay value of 7, the same value GitVersionWarning sets.
    setPostponeDelay(7);
  }

}
