/*
 * Fixed English texts for the Unstage command: the dialog description, prompt and title, and the
 * two parts of the message shown when nothing can be unstaged.
 */
package norterex;

public class UnstageStrings extends UnstageStringsBase
{
  public static String getUnstageDescription()
  {
    return "Revert staged changes from the Index to the working tree";
  }

  public static String getUnstagePrompt() {
    return "Select the files to unstage from the Index.";
  }

  public static String getUnstageTitle() {
    return "Unstage";
  }

  public static String getNoFilesFoundMessage() {
    return "No files found that could be unstaged.";
  }

  public static String getNotFoundMessage() {
    return "Could not find files with staged changes.";
  }
}
