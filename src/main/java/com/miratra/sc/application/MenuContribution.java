package com.miratra.sc.application;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * What the application puts into a menu the platform shows for it (the tray icon's menu): the
 * primary action of a click, a refresh of the repository it shows, and its own items.
 */
public abstract class MenuContribution {
    protected MenuContribution() {
    }

    /**
     * Runs when the icon itself is chosen.
     */
    protected abstract void runPrimaryAction();

    /**
     * Brings the repository the menu is about up to date.
     */
    protected abstract void refreshRepository();

    /**
     * Inserts this contribution's items into the menu, the first at index.
     */
    protected abstract void populateMenu(@NotNull Menu menu, int index);

    /**
     * Brings the contribution up to date and inserts its items into the menu, the first at index.
     */
    public final void install(@NotNull Menu menu, int index) {
        refreshRepository();
        populateMenu(menu, index);
    }

    /**
     * Runs the primary action, as a choice of the icon itself does.
     */
    public final void select() {
        runPrimaryAction();
    }
}
