/*
 * Checks the menu models that MainMenuFactory builds: the Help model holds the About key with its
 * title, and a Repository model filled into a real SWT menu enables only the items whose key has a
 * bound handler. Only the second test needs a display, and it is skipped without one.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class MainMenuFactoryTest {
    @Test
    void helpMenuHasAbout() {
        MenuActions actions = new MenuActions();
        Menu2 help = MainMenuFactory.createHelpMenu(actions);
        assertEquals("Help", help.getTitle());
        assertTrue(help.getItems().stream().anyMatch(item -> item.getKey() == ConfigKeys.ABOUT));
        assertEquals("About", actions.getTitle(ConfigKeys.ABOUT));
    }

    @Test
    void itemWithoutHandlerIsDisabled() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no DISPLAY");
        MenuActions actions = new MenuActions();
        Menu2 repository = MainMenuFactory.createMainMenu(actions, false);
        // An empty anonymous subclass that is enough to serve as Exit's handler; it is the only
        // handler bound.
        LoggingInit exit = new LoggingInit("Exit") {
        };
        actions.bind(ConfigKeys.EXIT, exit);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            Menu menu = new Menu(shell, org.eclipse.swt.SWT.DROP_DOWN);
            repository.fill(menu, actions);
            List<org.eclipse.swt.widgets.MenuItem> items = List.of(menu.getItems());
            // Separators and cascade items are left out, so the count covers only command items
            // that are enabled.
            List<String> enabled = items.stream()
                    .filter(item -> (item.getStyle() & (org.eclipse.swt.SWT.SEPARATOR | org.eclipse.swt.SWT.CASCADE)) == 0)
                    .filter(org.eclipse.swt.widgets.MenuItem::getEnabled)
                    .map(org.eclipse.swt.widgets.MenuItem::getText).collect(Collectors.toList());
            assertEquals(1, enabled.size());
            assertTrue(enabled.get(0).startsWith("Exit"));
            // The first item has no handler bound and must come out disabled.
            assertFalse(items.get(0).getEnabled());
        } finally {
            // Disposing the shell also removes the menu it owns, while the default display stays
            // open.
            shell.dispose();
        }
    }
}
