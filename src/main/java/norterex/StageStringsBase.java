package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts the stage dialogs share with the rest of the program: the product name of their window title.
 */
public class StageStringsBase {
  @NotNull
  public static String productName() {
    return ProductInfo.name();
  }
}
