/*
 * Startup notice saying this version stops working for the Non-Commercial License on the end date
 * from AppEnv. It links to a blog article and to the download address. Both links carry their URL
 * as the action string, so handleAction hands whatever action it receives to the desktop to open.
 */
package com.miratra.norterex;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import norterex.AppEnv;
import norterex.DesktopIntegration;
import norterex.MessageSeverity;
import norterex.MessageSink;
import norterex.EditAction;
import norterex.ProductInfo;
import norterex.StartupTask;
import norterex.MessageQueue;

class LicenseExpiryNotice extends StartupTask {
  final AppEnv license;
  final NorteRexLauncher startup;

  LicenseExpiryNotice(NorteRexLauncher startup, String id, String title, String message, MessageSeverity severity, EditAction privacy, boolean offerDontShowAgainButton, MessageQueue start, AppEnv license) {
    super(id, title, message, severity, privacy, offerDontShowAgainButton, start);
    this.startup = startup;
    this.license = license;
  }

  @Override
  public void describe(@NotNull MessageSink sink) {
    sink.append("This ");
    sink.append(ProductInfo.getName());
    sink.append(" version will stop working for the ");
    sink.appendEmphasized("Non-Commercial License");
    sink.append(" on ");
    // The date is formatted as full month name and day in US English with no year, for example
    // "March 5". getEndDate is called with true.
    sink.appendStrong(new SimpleDateFormat("MMMM d", Locale.US).format(license.getEndDate(true)));
    sink.append(" (reasons are explained in ");
    appendActionLink("this blog article", "https://blog.example/?p=4148", sink);
    sink.append(").");
    sink.appendLineBreaks(2);
    appendActionLink("Download New Version", license.getDownloadUrl(), sink);
  }

  @Override
  public void handleAction(@NotNull String action) {
    // Every action is treated as a URL. describe offers no postpone or dismiss link, so none of
    // the base-class actions come from this notice.
    DesktopIntegration.openUrl(action);
  }
}
