package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.miratra.norterex.UiConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Customize Toolbar of a repository window: lists the window's actions that a tool bar can show,
 * checked when the tool bar shows them; OK stores the checked ones as the tool bar (in
 * ui-config.yml, read at the next start), Reset checks those of the default tool bar.
 */
final class ToolbarCustomizeAction extends LoggingInit {
    private final String kind;
    private final UiConfig uiConfig;
    private final Map<ActionKey, LoggingInit> actions;
    private final ActionNameResolver names;
    private final Toolbar2 defaultLayout;
    private final TaskGroup tasks;
    private final Function<String, Image> icons;
    private final UiContext uiContext;

    /**
     * kind is the tool bar ("project" or "log"), toolbarId its id and settingsKey where its kind's
     * settings are ("settings.toolbar.git" or ".hg").
     */
    ToolbarCustomizeAction(@NotNull String kind, @Nullable String toolbarId, @NotNull String settingsKey, @NotNull UiConfig uiConfig,
                           @NotNull Map<ActionKey, LoggingInit> actions, @NotNull ActionNameResolver names, @NotNull Toolbar2 defaultLayout,
                           @NotNull TaskGroup tasks, @NotNull Function<String, Image> icons, @NotNull UiContext uiContext) {
        super("Customize Toolbar...");
        this.kind = kind;
        this.uiConfig = uiConfig;
        this.actions = actions;
        this.names = names;
        this.defaultLayout = defaultLayout;
        this.tasks = tasks;
        this.icons = icons;
        this.uiContext = uiContext;
    }

    /**
     * The tool bar customized: the Git project or log bar.
     */
    @NotNull
    private Toolbar2 getToolBar() {
        return "log".equals(kind) ? uiConfig.getGitLogBar() : uiConfig.getGitProjectBar();
    }

    @Override
    protected void execute() {
        final Toolbar2 toolBar = getToolBar();
        final List<ActionKey> offered = getOffered();
        final Shell parent = ExternalToolHandlers.getShell(uiContext);
        final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
                : new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Customize Toolbar");
        shell.setLayout(new GridLayout(3, false));
        final Table table = new Table(shell, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        for (ActionKey key : offered) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(getName(key));
            item.setImage(icons.apply(key.getId()));
            item.setData(key);
        }
        check(table, toolBar.getItems());
        final Button reset = new Button(shell, SWT.PUSH);
        reset.setText("Reset");
        reset.addListener(SWT.Selection, event -> check(table, defaultLayout.getItems()));
        final Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, event -> {
            final List<ActionKey> checked = new ArrayList<>();
            for (TableItem item : table.getItems()) {
                if (item.getChecked()) {
                    checked.add((ActionKey) item.getData());
                }
            }
            shell.close();
            apply(toolBar, checked);
            tasks.execute(() -> uiConfig.storeToolBar("git", toolBar));
        });
        final Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> shell.close());
        shell.setDefaultButton(ok);
        shell.setSize(400, 500);
        shell.open();
    }

    /**
     * The actions a tool bar can show: those of the window with a name in the tool bar's scope.
     */
    @NotNull
    List<ActionKey> getOffered() {
        final List<ActionKey> offered = new ArrayList<>();
        for (ActionKey key : actions.keySet()) {
            if (names.resolve(kind + "." + key.getId()) != null) {
                offered.add(key);
            }
        }
        return offered;
    }

    @NotNull
    private String getName(@NotNull ActionKey key) {
        final String name = names.resolve(kind + "." + key.getId());
        return name != null ? name : key.getId();
    }

    private static void check(@NotNull Table table, @NotNull List<ActionKey> keys) {
        for (TableItem item : table.getItems()) {
            item.setChecked(keys.contains(item.getData()));
        }
    }

    /**
     * Makes the tool bar show the checked actions: those it shows keep their places (with the
     * separators between them), the others are added at the end.
     */
    static void apply(@NotNull Toolbar2 toolBar, @NotNull List<ActionKey> checked) {
        final List<ActionKey> before = toolBar.getItems();
        toolBar.clear();
        for (ActionKey key : before) {
            if (key == null) {
                toolBar.addSeparator(false);
            } else if (checked.contains(key)) {
                toolBar.addAction(key);
            }
        }
        for (ActionKey key : checked) {
            if (!before.contains(key)) {
                toolBar.addAction(key);
            }
        }
    }
}
