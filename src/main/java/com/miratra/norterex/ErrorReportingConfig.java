/*
 * Supplies crash-reporting settings: two endpoint addresses read from Defaults properties with
 * built-in fallbacks, the shared AppEnv instance, the given Options, and auto-submit fixed off.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AppEnv;
import norterex.CrashReportSettings;
import norterex.Defaults;
import norterex.Options;

class ErrorReportingConfig implements CrashReportSettings {
  final Options settings;
  final NorteRexLauncher startup;

  ErrorReportingConfig(NorteRexLauncher startup, Options settings) {
    this.startup = startup;
    this.settings = settings;
  }

  @NotNull
  @Override
  public String getBugTraceUrl() {
    // The property "bug.trace.url" is looked up first, and this literal is the fallback.
    return Defaults.getProperty("bug.trace.url", "https://reports.example/api/bugstat/app");
  }

  @NotNull
  @Override
  public String getCrashTraceUrl() {
    return Defaults.getProperty("crash.trace.url", "https://reports.example/api/crashtrace/app");
  }

  @NotNull
  @Override
  public AppEnv getEnvironment() {
    return AppEnv.getInstance();
  }

  @NotNull
  @Override
  public Options getSettings() {
    return settings;
  }

  @Override
  public boolean isAutoSubmit() {
    // Fixed at false, whatever the Options hold.
    return false;
  }
}
