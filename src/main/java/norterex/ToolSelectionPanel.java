/*
 * Builds a group with one radio button per offered tool, then a command field and a Browse button
 * that are enabled only while the selected option runs a program. load reads the stored tool and
 * command for usedBy from CompareSettings and save writes them back. createControl must run before
 * load, save or apply, because those use the widgets it creates.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Chooses the tool of one comparison (usedBy, see {@link CompareSettings}): a radio button for each
 * offered tool, and the command of a tool that runs a program, with a Browse button.
 */
public final class ToolSelectionPanel {
    private final UiContext context;
    private final int usedBy;
    private final List<ToolOption> options;
    /**
     * Holds one radio per option in the same order, so index i here matches index i of options;
     * load and selected depend on that pairing.
     */
    private final List<Button> buttons = new ArrayList<>();
    private Text command;
    private Button browse;

    public ToolSelectionPanel(@NotNull UiContext context, int usedBy, @NotNull List<ToolOption> options) {
        this.context = context;
        this.usedBy = usedBy;
        this.options = options;
    }

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        final Group group = new Group(parent, SWT.NONE);
        group.setText("Compare Tool");
        group.setLayout(new GridLayout(2, false));
        for (ToolOption option : options) {
            final Button button = new Button(group, SWT.RADIO);
            button.setText(option.label());
            // Each radio spans both grid columns, so the command field and Browse button share the
            // row below them.
            button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
            button.addListener(SWT.Selection, event -> updateEnabled());
            buttons.add(button);
        }
        command = new Text(group, SWT.BORDER);
        command.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        browse = new Button(group, SWT.PUSH);
        browse.setText("Browse...");
        browse.setLayoutData(new GridData());
        browse.addListener(SWT.Selection, event -> {
            final Path file = new SwtActionDialogs().askFile("Compare Tool", false, context);
            // Cancelling the file dialog yields null and keeps the typed command.
            if (file != null) {
                command.setText(file.toString());
            }
        });
        return group;
    }

    public void apply(@NotNull PanelContext settings) {
        settings.apply(browse);
    }

    public void load(@NotNull CompareSettings config) {
        final String tool = config.getTool(usedBy);
        for (int i = 0; i < options.size(); i++) {
            buttons.get(i).setSelection(options.get(i).name().equals(tool));
        }
        // When the stored tool names none of the offered options, the first option is selected, so
        // some tool is always chosen after load.
        if (selected() == null) {
            buttons.get(0).setSelection(true);
        }
        command.setText(config.getCommand(usedBy));
        updateEnabled();
    }

    public void save(@NotNull CompareSettings config) {
        config.setTool(usedBy, selected().name());
        // The command is stored without surrounding blanks, so "  difftool " is saved as
        // "difftool".
        config.setCommand(usedBy, command.getText().trim());
    }

    private ToolOption selected() {
        for (int i = 0; i < options.size(); i++) {
            if (buttons.get(i).getSelection()) {
                return options.get(i);
            }
        }
        return null;
    }

    /** The command and its Browse button are for a tool that runs a program only. */
    private void updateEnabled() {
        final ToolOption tool = selected();
        // With no radio selected, the command field and Browse button are both disabled.
        final boolean runsCommand = tool != null && tool.runsCommand();
        command.setEnabled(runsCommand);
        browse.setEnabled(runsCommand);
    }
}
