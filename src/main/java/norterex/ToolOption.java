package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tool a {@link ToolSelectionPanel} offers: its name in the settings, its label, and whether it
 * runs a program whose command the user gives.
 */
public record ToolOption(@NotNull String name, @NotNull String label, boolean runsCommand) {
}
