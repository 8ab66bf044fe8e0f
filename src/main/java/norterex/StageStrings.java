/*
 * Fixed English texts for the Stage command: the dialog description, prompt and title, and the two
 * parts of the message shown when a scan finds nothing to stage.
 */
package norterex;

public class StageStrings extends StageStringsBase
{
  public static String getStageDescription()
  {
    return "Save working tree changes in the Index for later commit";
  }

  public static String getStagePrompt() {
    return "Select the files to stage to the Index.";
  }

  public static String getStageTitle() {
    return "Stage";
  }

  public static String getNoFilesFoundMessage() {
    return "No files found that could be staged.";
  }

  public static String getNotFoundMessage() {
    return "Could not find files with modified working tree, untracked or missing files.";
  }
}
