/*
 * Supplies fixed English texts for an add action: its name, dialog title, description, button and
 * menu text, tooltip, selection prompt, command name and the two messages shown when no files
 * qualify. Each getter returns a constant literal, so repeated calls give the same text.
 */
package norterex;

public class AddActionLabels
{
	public static String getName()
	{
		return "Add";
	}

	public static String getDialogTitle()
	{
		return "Add";
	}

	public static String getDescription()
	{
		return "Track unversioned files";
	}

	public static String getButtonText()
	{
		return "Add";
	}

	public static String getMenuText()
	{
		return "Add";
	}

	public static String getNoFilesMessage()
	{
		return "No files found which could be added.";
	}

	public static String getNoUnversionedFilesMessage()
	{
		return "No unversioned files could be found.";
	}

	public static String getToolTip()
	{
		return "Add the specified files on the next commit";
	}

	public static String getSelectionPrompt()
	{
		return "Select which files should be added.";
	}

	public static String getCommandName()
	{
		return "Add";
	}
}
