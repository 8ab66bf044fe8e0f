/*
 * Menu contribution for a repository. The primary action passes the UI context to the owner's
 * action handler, and refresh triggers repoMenuTarget. populateMenu inserts a separator and then
 * repository, application and optional tools entries at consecutive positions starting at index.
 */
package com.miratra.norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import com.miratra.sc.application.ApplicationActions;
import com.miratra.sc.application.MenuContribution;

import norterex.Buttons;
import norterex.LoggingInit;
import norterex.RepositoryActions;
import norterex.ToolsActions;
import norterex.UiContext;

class RepositoryMenuContributor extends MenuContribution {
  final NorteRexApp owner;

  final UiContext account;
  final LoggingInit repoMenuTarget;
  final NorteRexLauncher startup;

  RepositoryMenuContributor(NorteRexLauncher startup, NorteRexApp owner, UiContext account, LoggingInit repoMenuTarget) {
    super();
    this.startup = startup;
    this.owner = owner;
    this.account = account;
    this.repoMenuTarget = repoMenuTarget;
  }

  @Override
  protected void runPrimaryAction() {
    owner.getActionHandler().perform(account);
  }

  @Override
  protected void refreshRepository() {
    repoMenuTarget.trigger();
  }

  @Override
  protected void populateMenu(final Menu menu, int index) {
    // index is post-incremented after each insertion to keep the order. Starting from 4, the
    // separator lands at 4, repository at 5, application at 6 and tools at 7.
    new MenuItem(menu, SWT.SEPARATOR, index++);
    Buttons.addMenuItem(RepositoryActions.create(owner.getWindowManager(), account), menu, index++);
    Buttons.addMenuItem(ApplicationActions.create(owner.getApplication(), account), menu, index++);
    final LoggingInit toolsMenu = ToolsActions.create(owner.getTools(), owner.getRepoSource(), account);
    // ToolsActions.create may return null, and then only the separator and two entries are added.
    if ( toolsMenu!=null ) {
      Buttons.addMenuItem(toolsMenu, menu, index);
    }
  }
}
