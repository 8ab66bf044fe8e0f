/*
 * Picks the eol attribute out of the entries a GitAttributesNode hands it: UNSET clears the stored
 * value to null, while a null value leaves the previous value in place.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Can be passed to {@link GitAttributesNode}.
 */
class EolAttributeReader implements AttributeCollector {
  private String eol;

  @Nullable
  protected String getEol() {
    return eol;
  }

  @Override
  public boolean accept(AttributeEntry attribute) {
    if (!"eol".equals(attribute.getName()))
      return true;
    AttributeValue value = attribute.getValue();
    if (value == AttributeValue.UNSET)
      eol = null;
    else if (value != null)
      eol = value.getText();
    // False marks the eol entry as handled; entries with any other name return true.
    return false;
  }
}
